// Stand-in for the uni-app runtime's error types (io.dcloud.uniapp), which no registry serves.
package io.dcloud.uniapp

interface IUniError {
	var errSubject: String
	var errCode: Number
	var errMsg: String
}

open class UniError : Exception(), IUniError {
	override var errSubject: String = ""
	override var errCode: Number = 0
	override var errMsg: String = ""
}

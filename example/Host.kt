// The uni-app runtime's host part, played under Robolectric (the runtime is not served): it hands
// UTSAndroid the app context and a running activity, sets up the device, and after each call lets
// the main looper and the "io" thread finish their work and launches each activity that a call
// started, as Android would.
package example

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object Host {
	val app: Application
		get() = RuntimeEnvironment.getApplication()

	fun start(): Activity {
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.appContext = app
		UTSAndroid.uniActivity = activity
		return activity
	}

	/** Installs an app with an activity that takes each scheme, such as "dypay://aweme". */
	fun installApp(packageName: String, versionCode: Long = 1, schemes: List<String> = emptyList()) {
		val packageManager = shadowOf(app.packageManager)
		packageManager.installPackage(PackageInfo().also {
			it.packageName = packageName
			it.longVersionCode = versionCode
			it.applicationInfo = ApplicationInfo().also { info -> info.packageName = packageName }
		})
		val activity = ComponentName(packageName, "$packageName.SchemeActivity")
		for (scheme in schemes.map(Uri::parse)) {
			packageManager.addActivityIfNotPresent(activity)
			packageManager.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).also {
				it.addCategory(Intent.CATEGORY_DEFAULT)
				it.addDataScheme(scheme.scheme)
				scheme.host?.let { host -> it.addDataAuthority(host, null) }
			})
		}
	}

	fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

	/** Feeds 16-bit mono PCM to AudioRecord as the microphone; past its end the microphone is silent. */
	fun microphone(pcm: ByteArray) {
		val input = ByteArrayInputStream(pcm)
		ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
			override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
				val read = input.read(audioData, offsetInBytes, sizeInBytes)
				if (read > 0) return read
				Thread.sleep(10)
				return 0
			}
		})
	}

	/** Lets the main looper and the "io" thread finish their work, launching each activity started meanwhile. */
	fun settle() {
		do {
			val ioDone = CountDownLatch(1)
			UTSAndroid.getDispatcher("io").async({ ioDone.countDown() })
			ioDone.await(10, TimeUnit.SECONDS)
			shadowOf(Looper.getMainLooper()).idle()
			val started = shadowOf(app).nextStartedActivity
			if (started != null) {
				val activity = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
				Robolectric.buildActivity(activity, started).setup()
			}
		} while (started != null)
	}

	fun pass(milliseconds: Long) {
		Thread.sleep(milliseconds)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds))
		settle()
	}
}

package uts.sdk.modules.sysanorAlipayAuth;

public final class R {
	private R() {}
}

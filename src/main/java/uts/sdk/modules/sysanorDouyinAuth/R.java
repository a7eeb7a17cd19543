package uts.sdk.modules.sysanorDouyinAuth;

public final class R {
    private R() {}
}

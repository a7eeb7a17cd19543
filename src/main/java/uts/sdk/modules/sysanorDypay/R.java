package uts.sdk.modules.sysanorDypay;

public final class R {
    private R() {}
}

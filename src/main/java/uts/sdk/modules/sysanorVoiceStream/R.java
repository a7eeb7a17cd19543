package uts.sdk.modules.sysanorVoiceStream;

public final class R {
  private R() {
  }
}

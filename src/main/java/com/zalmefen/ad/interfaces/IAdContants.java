/*
 * Maps the string tokens used between ad scripts and the SDK to typed enum constants. Each
 * string-backed enum keeps one fixed token per constant, returns it through getValue for building
 * messages, and turns incoming text back into a constant with parse. Every parse method scans
 * values() in declaration order and compares case-insensitively, so only the first match counts.
 * Unknown text yields null instead of an exception. ApiFramework carries no token and is only
 * reachable through the enum's built-in name lookups.
 */
package com.zalmefen.ad.interfaces;

public interface IAdContants {
  public enum Orientation {
    PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none");

    private final String value;

    Orientation(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    /**
     * Matching ignores case, so "Landscape" and "LANDSCAPE" both give LANDSCAPE; a null or
     * unrecognised string falls through the loop and returns null, which callers must check before
     * use.
     */
    public static Orientation parse(String str) {
      for (Orientation e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }
  }

  public enum MraidCloseRegionPosition {
    /**
     * Tokens are hyphenated, so parse("top-left") gives TOP_LEFT while "top_left" gives null.
     */
    TOP_LEFT("top-left"), TOP_CENTER("top-center"), TOP_RIGHT("top-right"), CENTER("center"), BOTTOM_LEFT(
        "bottom-left"), BOTTOM_CENTER("bottom-center"), BOTTOM_RIGTH("bottom-right");

    private final String value;

    MraidCloseRegionPosition(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    public static MraidCloseRegionPosition parse(String str) {
      for (MraidCloseRegionPosition e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }
  }

  public enum ViewState {
    /**
     * LEFT_BEHIND uses an underscore in its token, unlike the hyphenated close-region tokens, so
     * "left_behind" parses but "left-behind" returns null.
     */
    LOADING("loading"), DEFAULT("default"), RESIZED("resized"), EXPANDED("expanded"), HIDDEN("hidden"), LEFT_BEHIND(
        "left_behind"), OPENED("opened");

    private final String value;

    ViewState(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    public static ViewState parse(String str) {
      for (ViewState e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }
  }

  public enum MessageSender {
    /**
     * Tokens here are upper case, but parse still ignores case, so "sdk" resolves to SDK.
     */
    APP("APP"), SDK("SDK"), AD("AD");

    private final String value;

    MessageSender(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    public static MessageSender parse(String str) {
      for (MessageSender e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }
  }

  public enum VideoState {
    /**
     * PLAYBACK_COMPLETED is the only multi-word video state and its token uses an underscore:
     * "playback_completed".
     */
    ERROR("error"), IDLE("idle"), PREPARING("preparing"), PREPARED("prepared"), PLAYING("playing"), PAUSED("paused"), PLAYBACK_COMPLETED(
        "playback_completed");

    private final String value;

    VideoState(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    public static VideoState parse(String str) {
      for (VideoState e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }
  }

  public enum ViewMode {
    EXPAND("expand"), COLLAPSE("collapse"), THUMBNAIL("thumbnail");

    private final String value;

    ViewMode(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    /**
     * As with the other enums, any token outside expand, collapse and thumbnail returns null
     * rather than a default mode.
     */
    public static ViewMode parse(String str) {
      for (ViewMode e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }

  }

  public enum AdUnitType {
    HTML5("html5"), VIDEO("video"), IMAGE("image");

    private final String value;

    AdUnitType(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    public static AdUnitType parse(String str) {
      for (AdUnitType e : values()) {
        if (e.value.equalsIgnoreCase(str)) {
          return e;
        }
      }

      return null;
    }
  }

  public enum ApiFramework {
    /**
     * Without a token field or parse, these constants can only be looked up by their exact Java
     * name through valueOf, which is case-sensitive and throws on an unknown name.
     */
    MRAID_1, MRAID_2, ORMMA_1, FULL_PACKAGE_OF_MOBILE_RICH_AD_INTERFACE, VIDEO, STATIC_IMAGE;
  }
}

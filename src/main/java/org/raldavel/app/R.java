package org.raldavel.app;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f050303;

    public static int purple_500 = 0x7f050304;

    public static int purple_700 = 0x7f050305;

    public static int teal_200 = 0x7f050312;

    public static int teal_700 = 0x7f050313;

    public static int white = 0x7f050318;
  }

  public static final class dimen {
    private dimen() {}

    public static int fab_margin = 0x7f060090;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_gradient_splash_screen = 0x7f07007a;

    public static int bg_splash_screen = 0x7f07007b;

    public static int ic_launcher_background = 0x7f0700aa;

    public static int ic_launcher_foreground = 0x7f0700ab;

    public static int raldavel_white = 0x7f0700fe;

    public static int support_splash_screen = 0x7f0700ff;

    public static int title_bottom_splash = 0x7f070101;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001c;

    public static int gcm_defaultSenderId = 0x7f100072;

    public static int google_api_key = 0x7f100073;

    public static int google_app_id = 0x7f100074;

    public static int google_crash_reporting_api_key = 0x7f100075;

    public static int google_storage_bucket = 0x7f100076;

    public static int project_id = 0x7f1000ea;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_RaldavelApp = 0x7f110078;

    public static int Theme_App_Starting = 0x7f110216;

    public static int Theme_RaldavelApp = 0x7f110280;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;
  }
}

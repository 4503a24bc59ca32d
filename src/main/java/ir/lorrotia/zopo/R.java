package ir.lorrotia.zopo;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f020002;

    public static int purple_200=0x7f020007;

    public static int purple_500=0x7f020008;

    public static int purple_700=0x7f020009;

    public static int teal_200=0x7f02000a;

    public static int teal_700=0x7f02000b;

    public static int white=0x7f02000e;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background=0x7f040008;

    public static int ic_launcher_foreground=0x7f040009;

    public static int ic_stat_notification=0x7f04000a;

    public static int ic_zopo_foreground=0x7f04000b;

    public static int img_zopo_banner=0x7f04000c;

    public static int img_zopo_icon_1789159283530=0x7f04000d;
  }

  public static final class font {
    private font() {}

    public static int vazirmatn=0x7f050000;

    public static int vazirmatn_bold=0x7f050001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f090000;

    public static int ic_launcher_round=0x7f090001;
  }

  public static final class string {
    private string() {}

    public static int accuracy=0x7f0a0000;

    public static int app_name=0x7f0a0002;

    public static int best_time=0x7f0a0003;

    public static int bg_music=0x7f0a0004;

    public static int cancel=0x7f0a000c;

    public static int choose_username=0x7f0a000d;

    public static int combo=0x7f0a0010;

    public static int creator_credit=0x7f0a0011;

    public static int creator_url=0x7f0a0012;

    public static int dark_mode=0x7f0a0013;

    public static int enter_username_hint=0x7f0a0017;

    public static int find_prefix=0x7f0a0018;

    public static int game_over_desc=0x7f0a0019;

    public static int game_over_title=0x7f0a001a;

    public static int game_url=0x7f0a001b;

    public static int global_rankings=0x7f0a001c;

    public static int haptics=0x7f0a001d;

    public static int hearts_left=0x7f0a001e;

    public static int hint_ad_option=0x7f0a001f;

    public static int hint_heart_option=0x7f0a0020;

    public static int hint_title=0x7f0a0021;

    public static int home=0x7f0a0022;

    public static int how_to_play_desc=0x7f0a0023;

    public static int language=0x7f0a0026;

    public static int leaderboard=0x7f0a0027;

    public static int level=0x7f0a0028;

    public static int level_complete=0x7f0a0029;

    public static int local_records=0x7f0a002a;

    public static int next_level=0x7f0a0065;

    public static int next_num=0x7f0a0066;

    public static int offline_note=0x7f0a0068;

    public static int pause=0x7f0a0069;

    public static int persian_digits=0x7f0a006a;

    public static int play=0x7f0a006b;

    public static int restart=0x7f0a006e;

    public static int restart_from_one=0x7f0a006f;

    public static int resume=0x7f0a0070;

    public static int retry=0x7f0a0071;

    public static int rotation_fast=0x7f0a0072;

    public static int rotation_normal=0x7f0a0073;

    public static int rotation_off=0x7f0a0074;

    public static int rotation_slow=0x7f0a0075;

    public static int rotation_speed=0x7f0a0076;

    public static int score=0x7f0a0077;

    public static int select_level=0x7f0a0078;

    public static int settings=0x7f0a007a;

    public static int share_challenge_text=0x7f0a007b;

    public static int share_result=0x7f0a007c;

    public static int share_story_image=0x7f0a007d;

    public static int sound_effects=0x7f0a007e;

    public static int start_game=0x7f0a007f;

    public static int tagline=0x7f0a0086;

    public static int time=0x7f0a0088;

    public static int to_word=0x7f0a0089;

    public static int username=0x7f0a008c;

    public static int watch_ad_revive=0x7f0a008d;

    public static int well_done=0x7f0a008e;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication=0x7f0b000a;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f0d0000;

    public static int data_extraction_rules=0x7f0d0001;

    public static int file_paths=0x7f0d0002;
  }
}

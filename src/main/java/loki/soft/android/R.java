package loki.soft.android;

public final class R {
  public static final class anim {
    public static final int enter_bottom = 0x7f040000;
    public static final int enter_center = 0x7f040001;
    public static final int enter_left = 0x7f040002;
    public static final int enter_left_bottom = 0x7f040003;
    public static final int enter_left_top = 0x7f040004;
    public static final int enter_right = 0x7f040005;
    public static final int enter_right_bottom = 0x7f040006;
    public static final int enter_right_top = 0x7f040007;
    public static final int enter_top = 0x7f040008;
    public static final int exit_center = 0x7f04000a;
  }
  public static final class drawable {
    public static final int detail_top = 0x7f0200a9;
    public static final int fail = 0x7f020108;
    public static final int ic_launcher = 0x7f020125;
    public static final int item_bg = 0x7f020149;
    public static final int tyo1 = 0x7f020307;
    public static final int umeng_socialize_switchbutton_bottom = 0x7f02030c;
    public static final int umeng_socialize_switchbutton_btn_pressed = 0x7f02030d;
    public static final int umeng_socialize_switchbutton_btn_unpressed = 0x7f02030e;
    public static final int umeng_socialize_switchbutton_frame = 0x7f02030f;
    public static final int umeng_socialize_switchbutton_mask = 0x7f020310;
    public static final int umeng_socialize_switchimage_choose = 0x7f020311;
    public static final int umeng_socialize_switchimage_unchoose = 0x7f020312;
    public static final int unload = 0x7f020314;
  }
  public static final class id {
    public static final int asyncLoadImageView1 = 0x7f0b01a0;
    public static final int asyncLoadImageView10 = 0x7f0b01a9;
    public static final int asyncLoadImageView2 = 0x7f0b01a1;
    public static final int asyncLoadImageView3 = 0x7f0b01a2;
    public static final int asyncLoadImageView4 = 0x7f0b01a3;
    public static final int asyncLoadImageView5 = 0x7f0b01a4;
    public static final int asyncLoadImageView6 = 0x7f0b01a5;
    public static final int asyncLoadImageView7 = 0x7f0b01a6;
    public static final int asyncLoadImageView8 = 0x7f0b01a7;
    public static final int asyncLoadImageView9 = 0x7f0b01a8;
    public static final int asyncLoadImageViewTestActivityLayout = 0x7f0b019f;
    public static final int menu_listView = 0x7f0b022d;
    public static final int myimageview_desview = 0x7f0b022f;
    public static final int popupButton = 0x7f0b0236;
    public static final int refreshScrollView1 = 0x7f0b023d;
    public static final int refreshView1 = 0x7f0b023e;
    public static final int testRefreshListView = 0x7f0b023c;
    public static final int textView1 = 0x7f0b0273;
    public static final int textView2 = 0x7f0b00b4;
    public static final int textView3 = 0x7f0b001e;
    public static final int textView4 = 0x7f0b027a;
    public static final int textView5 = 0x7f0b001f;
  }
  public static final class layout {
    public static final int asyncloadimageviewtest_activity = 0x7f03001e;
    public static final int menu_activity = 0x7f030047;
    public static final int myimageview_activity = 0x7f030049;
    public static final int popup = 0x7f03004b;
    public static final int popup_activity = 0x7f03004c;
    public static final int refreshlistview_activity = 0x7f030051;
    public static final int refreshscrollview_activity = 0x7f030052;
    public static final int refreshview_activity = 0x7f030053;
    public static final int simple_list_item_1 = 0x7f03006b;
    public static final int tabview = 0x7f03006e;
    public static final int test_content = 0x7f03006f;
  }
  public static final class string {
    public static final int app_name = 0x7f060000;
  }
  public static final class style {
    public static final int AppBaseTheme = 0x7f070000;
    public static final int AppTheme = 0x7f070001;
    public static final int Popup_Animation_Bottom = 0x7f070002;
    public static final int Popup_Animation_Center = 0x7f070006;
    public static final int Popup_Animation_Left = 0x7f070004;
    public static final int Popup_Animation_Left_Bottom = 0x7f070008;
    public static final int Popup_Animation_Left_Top = 0x7f070007;
    public static final int Popup_Animation_Right = 0x7f070005;
    public static final int Popup_Animation_Right_Bottom = 0x7f07000a;
    public static final int Popup_Animation_Right_Top = 0x7f070009;
    public static final int Popup_Animation_Top = 0x7f070003;
  }
}

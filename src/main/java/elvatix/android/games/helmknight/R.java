package elvatix.android.games.helmknight;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon=0x7f010000;

        private drawable() {}
    }
    public static final class raw {
        public static final int backgrounds_ss=0x7f020000;
        public static final int big_coin=0x7f020001;
        public static final int blast=0x7f020002;
        public static final int boss_hurt=0x7f020003;
        public static final int boss_jump=0x7f020004;
        public static final int boss_laugh=0x7f020005;
        public static final int button_click=0x7f020006;
        public static final int checkpoint_sfx=0x7f020007;
        public static final int crystal=0x7f020008;
        public static final int desert_tmx=0x7f020009;
        public static final int eight=0x7f02000a;
        public static final int eleven=0x7f02000b;
        public static final int fifteen=0x7f02000c;
        public static final int five=0x7f02000d;
        public static final int four=0x7f02000e;
        public static final int fourteen=0x7f02000f;

        public static final int hills_tmx=0x7f020010;
        public static final int knight=0x7f020011;
        public static final int knight_boss=0x7f020012;
        public static final int knight_plains=0x7f020013;
        public static final int nine=0x7f020014;
        public static final int objects_ss=0x7f020015;
        public static final int one=0x7f020016;
        public static final int plains_tmx=0x7f020017;
        public static final int player_fire=0x7f020018;
        public static final int player_hit=0x7f020019;
        public static final int player_hurt=0x7f02001a;
        public static final int player_jump=0x7f02001b;
        public static final int player_poison=0x7f02001c;
        public static final int player_snow=0x7f02001d;
        public static final int seven=0x7f02001e;
        public static final int six=0x7f02001f;
        public static final int small_coin=0x7f020020;
        public static final int ten=0x7f020021;
        public static final int thirteen=0x7f020022;
        public static final int three=0x7f020023;
        public static final int twelve=0x7f020024;
        public static final int two=0x7f020025;

        private raw() {}
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int hello=0x7f030001;

        private string() {}
    }
}

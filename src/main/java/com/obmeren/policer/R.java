package com.obmeren.policer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int air=0x7f020000;
        public static final int amateur=0x7f020001;
        public static final int antigua_and_barbuda=0x7f020002;
        public static final int australia=0x7f020003;
        public static final int background=0x7f020004;
        public static final int canada=0x7f020005;
        public static final int chile=0x7f020006;
        public static final int fire=0x7f020007;
        public static final int germany=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int ireland=0x7f02000a;
        public static final int italy=0x7f02000b;
        public static final int marine=0x7f02000c;
        public static final int netherlands=0x7f02000d;
        public static final int new_zealand=0x7f02000e;
        public static final int norway=0x7f02000f;
        public static final int other=0x7f020010;
        public static final int policefire=0x7f020011;
        public static final int public_safety=0x7f020012;
        public static final int rail=0x7f020013;
        public static final int rounded_edges=0x7f020014;
        public static final int splash=0x7f020015;
        public static final int startscreen=0x7f020016;
        public static final int switzerland=0x7f020017;
        public static final int thailand=0x7f020018;
        public static final int uk=0x7f020019;
        public static final int us=0x7f02001a;
    }
    public static final class id {
        public static final int contentBackground=0x7f050008;
        public static final int contentLayout=0x7f050007;
        public static final int contentList=0x7f050009;
        public static final int favButton=0x7f050002;
        public static final int gridBackground=0x7f050010;
        public static final int gridLayout=0x7f05000f;
        public static final int gridview=0x7f050011;
        public static final int headerLayout=0x7f050000;
        public static final int imageView1=0x7f050012;
        public static final int mainLayout=0x7f05000b;
        public static final int nowPlaying=0x7f050004;
        public static final int pickerAdLayout=0x7f05000a;
        public static final int pickerLayout=0x7f05000c;
        public static final int prompt=0x7f05000e;
        public static final int promptContent=0x7f050006;
        public static final int promptTitle=0x7f05000d;
        public static final int promptTitleContent=0x7f050005;
        public static final int randomButton=0x7f050001;
        public static final int stopButton=0x7f050003;
    }
    public static final class layout {
        public static final int content=0x7f030000;
        public static final int main=0x7f030001;
        public static final int picker=0x7f030002;
        public static final int splash=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int main_no_items=0x7f040002;
        public static final int title=0x7f040000;
    }
}

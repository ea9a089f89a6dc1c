package com.seldenix.face;
public class MirrorImage { public static android.graphics.Bitmap mirror(android.graphics.Bitmap b, int t){return b;} }

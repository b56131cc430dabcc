// Stand-in for the Google Play services resources (R), written for this project: the one id the
// app reads, which its layout sets as @android:id/text1.
package com.google.android.gms;

public final class R {

	public static final class id {
		public static final int text1 = android.R.id.text1;
	}
}

/*
 * Two integer ids named for thumb height and width.
 */
package com.example.crystalrangeseekbar;

public final class R$dimen
{
    public static final int thumb_height = 2131165952;
    public static final int thumb_width = 2131165953;
}

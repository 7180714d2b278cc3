/*
 * Abstract screen base that adds nothing to FrameActivity; screens extend it.
 */
package com.dormevio.zhiyue.android.view.activity;

public abstract class ZhiyueActivity extends FrameActivity {
}

/*
 * Connects MeetingInviteDialog's recyclerView field and its two button handlers to views found
 * under a root view, and undoes this in unbind. The one-argument constructor uses the dialog
 * window's decor view as the root, so the dialog's content must already be set. Clicks pass
 * through DebouncingOnClickListener, which filters out rapid repeat taps.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvero.realmerit.maen.R;

public class MeetingInviteDialog_ViewBinding implements Unbinder {
  private MeetingInviteDialog target;

  /**
   * Button references are kept so unbind can detach their listeners.
   */
  private View view7f090072;

  private View view7f09007a;

  public MeetingInviteDialog_ViewBinding(MeetingInviteDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public MeetingInviteDialog_ViewBinding(final MeetingInviteDialog target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or of the wrong type, using the quoted
    // description in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_rtc_invite, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOk'");
    view7f09007a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOk();
      }
    });
  }

  @Override
  public void unbind() {
    MeetingInviteDialog target = this.target;
    // unbind works once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    view7f090072.setOnClickListener(null);
    view7f090072 = null;
    view7f09007a.setOnClickListener(null);
    view7f09007a = null;
  }
}

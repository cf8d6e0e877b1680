/*
 * Fills the four views InviteMeetingActivity declares with @BindView by looking them up under a
 * root view, and nulls them again in unbind. It attaches no listeners, so unbind has only fields
 * to clear.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvero.realmerit.maen.R;

public class InviteMeetingActivity_ViewBinding implements Unbinder {
  private InviteMeetingActivity target;

  @UiThread
  public InviteMeetingActivity_ViewBinding(InviteMeetingActivity target) {
    // Uses the decor view so the lookups cover the whole window content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteMeetingActivity_ViewBinding(InviteMeetingActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the layout lacks the id or the view
    // has another type.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.select_doctor_back, "field 'backBtn'", ImageView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.select_doctor_input, "field 'searchEdit'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_rtc_invite, "field 'recyclerView'", RecyclerView.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.select_doctor_btn, "field 'okBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteMeetingActivity target = this.target;
    // Clearing target first makes a second unbind call throw here, not rerun the nulling.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.searchEdit = null;
    target.recyclerView = null;
    target.okBtn = null;
  }
}

/*
 * Binds the EditM30Paramter screen to its layout. The constructor looks up each required view in
 * the source hierarchy by resource id, casts it to the widget type of the matching target field,
 * and stores it on the target. Nine of those views also get a debounced click listener that
 * forwards to the target's single OnClick method, and the same views are kept in this object's own
 * fields. unbind reverses all of this: it clears every target field, detaches the nine listeners
 * and drops the target, so it can succeed only once after construction.
 */
package com.example.tcpdemo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.udp_tcp_demo.R;

public class EditM30Paramter_ViewBinding<T extends EditM30Paramter> implements Unbinder {
  /**
   * The screen that receives the views. It stays set from construction until unbind, and a null
   * value here marks the bindings as already cleared.
   */
  protected T target;

  /**
   * Each ...ClickView field holds the untyped view that got a listener. unbind nulls the target
   * fields before it detaches listeners, so it needs these separate references to reach the views
   * again.
   */
  private View tvQueryClickView;

  private View imgBtlClickView;

  private View imgSjwClickView;

  private View imgJywClickView;

  private View imgTzwClickView;

  private View imgLeiClickView;

  private View imgStaMingClickView;

  private View imgStaJiaMiClickView;

  private View btnCommitClickView;

  /**
   * Runs on the UI thread. Each lookup throws if the id is missing from source or the view has an
   * incompatible type, and the quoted description only names the field in that error. Because the
   * first failure throws, every field after it stays unassigned.
   */
  @UiThread
  public EditM30Paramter_ViewBinding(final T target, View source) {
    this.target = target;

    // Shared holder for each view that needs both a typed field and a listener, so the same
    // instance is cast, remembered and wired.
    View view;
    // In this screen tvBack is only stored and gets no listener, unlike in the EditM50 binding.
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.tvTitleName = Utils.findRequiredViewAsType(source, R.id.tvTitleName, "field 'tvTitleName'", TextView.class);
    // The view is fetched untyped first because it is used twice. castView produces the typed
    // target field, while the plain View is kept for the listener and for unbind.
    view = Utils.findRequiredView(source, R.id.tvQuery, "field 'tvQuery' and method 'OnClick'");
    target.tvQuery = Utils.castView(view, R.id.tvQuery, "field 'tvQuery'", TextView.class);
    tvQueryClickView = view;
    // The debouncing listener ignores a repeat click that arrives before its re-enable, posted to
    // the main thread, has run. In ButterKnife that enabled flag is shared by all such listeners,
    // so a fast tap on a second control in the same window is dropped as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every listener passes the clicked view to the same target method, so OnClick has to tell
        // the nine controls apart from that view, for example by its id.
        target.OnClick(clicked);
      }
    });
    // The three radio buttons are only stored. Nothing here groups them or reacts to their checked
    // state.
    target.rbMode = Utils.findRequiredViewAsType(source, R.id.rbMode, "field 'rbMode'", RadioButton.class);
    target.rbMode1 = Utils.findRequiredViewAsType(source, R.id.rbMode1, "field 'rbMode1'", RadioButton.class);
    target.rbMode2 = Utils.findRequiredViewAsType(source, R.id.rbMode2, "field 'rbMode2'", RadioButton.class);
    // Each clickable image below is followed by an EditText that is only stored on the target.
    view = Utils.findRequiredView(source, R.id.imgBtl, "field 'imgBtl' and method 'OnClick'");
    target.imgBtl = Utils.castView(view, R.id.imgBtl, "field 'imgBtl'", ImageView.class);
    imgBtlClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edBtl = Utils.findRequiredViewAsType(source, R.id.edBtl, "field 'edBtl'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgSjw, "field 'imgSjw' and method 'OnClick'");
    target.imgSjw = Utils.castView(view, R.id.imgSjw, "field 'imgSjw'", ImageView.class);
    imgSjwClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edSjw = Utils.findRequiredViewAsType(source, R.id.edSjw, "field 'edSjw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgJyw, "field 'imgJyw' and method 'OnClick'");
    target.imgJyw = Utils.castView(view, R.id.imgJyw, "field 'imgJyw'", ImageView.class);
    imgJywClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edJyw = Utils.findRequiredViewAsType(source, R.id.edJyw, "field 'edJyw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgTzw, "field 'imgTzw' and method 'OnClick'");
    target.imgTzw = Utils.castView(view, R.id.imgTzw, "field 'imgTzw'", ImageView.class);
    imgTzwClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edTzw = Utils.findRequiredViewAsType(source, R.id.edTzw, "field 'edTzw'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgLei, "field 'imgLei' and method 'OnClick'");
    target.imgLei = Utils.castView(view, R.id.imgLei, "field 'imgLei'", ImageView.class);
    imgLeiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edLei = Utils.findRequiredViewAsType(source, R.id.edLei, "field 'edLei'", EditText.class);
    // From here through llYuanBenDuan the fields are text inputs and their containers, bound
    // without listeners.
    target.edYuanIp = Utils.findRequiredViewAsType(source, R.id.edYuanIp, "field 'edYuanIp'", EditText.class);
    target.rlYuanIp = Utils.findRequiredViewAsType(source, R.id.rlYuanIp, "field 'rlYuanIp'", RelativeLayout.class);
    target.edYuanDuan = Utils.findRequiredViewAsType(source, R.id.edYuanDuan, "field 'edYuanDuan'", EditText.class);
    target.rlYuanDuan = Utils.findRequiredViewAsType(source, R.id.rlYuanDuan, "field 'rlYuanDuan'", RelativeLayout.class);
    target.edBenDuan = Utils.findRequiredViewAsType(source, R.id.edBenDuan, "field 'edBenDuan'", EditText.class);
    target.rlBenDuan = Utils.findRequiredViewAsType(source, R.id.rlBenDuan, "field 'rlBenDuan'", RelativeLayout.class);
    target.llYuanBenDuan = Utils.findRequiredViewAsType(source, R.id.llYuanBenDuan, "field 'llYuanBenDuan'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgStaMing, "field 'imgStaMing' and method 'OnClick'");
    target.imgStaMing = Utils.castView(view, R.id.imgStaMing, "field 'imgStaMing'", ImageView.class);
    imgStaMingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edStaMingCheng = Utils.findRequiredViewAsType(source, R.id.edStaMingCheng, "field 'edStaMingCheng'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgStaJiaMi, "field 'imgStaJiaMi' and method 'OnClick'");
    target.imgStaJiaMi = Utils.castView(view, R.id.imgStaJiaMi, "field 'imgStaJiaMi'", ImageView.class);
    imgStaJiaMiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edStaJiaMi = Utils.findRequiredViewAsType(source, R.id.edStaJiaMi, "field 'edStaJiaMi'", EditText.class);
    target.edStaMiMa = Utils.findRequiredViewAsType(source, R.id.edStaMiMa, "field 'edStaMiMa'", EditText.class);
    // tvJingIP is looked up as a CheckBox, so the target field must be declared with a type a
    // CheckBox can be assigned to, or the cast fails at bind time.
    target.tvJingIP = Utils.findRequiredViewAsType(source, R.id.tvJingIP, "field 'tvJingIP'", CheckBox.class);
    target.edWanIp = Utils.findRequiredViewAsType(source, R.id.edWanIp, "field 'edWanIp'", EditText.class);
    target.rlWanIp = Utils.findRequiredViewAsType(source, R.id.rlWanIp, "field 'rlWanIp'", RelativeLayout.class);
    target.edWanZi = Utils.findRequiredViewAsType(source, R.id.edWanZi, "field 'edWanZi'", EditText.class);
    target.rlWanZi = Utils.findRequiredViewAsType(source, R.id.rlWanZi, "field 'rlWanZi'", RelativeLayout.class);
    target.edWanWang = Utils.findRequiredViewAsType(source, R.id.edWanWang, "field 'edWanWang'", EditText.class);
    target.rlWanWang = Utils.findRequiredViewAsType(source, R.id.rlWanWang, "field 'rlWanWang'", RelativeLayout.class);
    target.edWanDNS = Utils.findRequiredViewAsType(source, R.id.edWanDNS, "field 'edWanDNS'", EditText.class);
    target.rlWanDNS = Utils.findRequiredViewAsType(source, R.id.rlWanDNS, "field 'rlWanDNS'", RelativeLayout.class);
    target.llSTA = Utils.findRequiredViewAsType(source, R.id.llSTA, "field 'llSTA'", LinearLayout.class);
    // btnCommit is the last of the nine clickable views. It goes through the same OnClick as the
    // image views.
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'OnClick'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    btnCommitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // rlParent is bound as a LinearLayout, so its target field must accept that type.
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields means the target no longer references the views after unbinding, and
    // later code on the target that reads them will see null.
    target.tvBack = null;
    target.tvTitleName = null;
    target.tvQuery = null;
    target.rbMode = null;
    target.rbMode1 = null;
    target.rbMode2 = null;
    target.imgBtl = null;
    target.edBtl = null;
    target.imgSjw = null;
    target.edSjw = null;
    target.imgJyw = null;
    target.edJyw = null;
    target.imgTzw = null;
    target.edTzw = null;
    target.imgLei = null;
    target.edLei = null;
    target.edYuanIp = null;
    target.rlYuanIp = null;
    target.edYuanDuan = null;
    target.rlYuanDuan = null;
    target.edBenDuan = null;
    target.rlBenDuan = null;
    target.llYuanBenDuan = null;
    target.imgStaMing = null;
    target.edStaMingCheng = null;
    target.imgStaJiaMi = null;
    target.edStaJiaMi = null;
    target.edStaMiMa = null;
    target.tvJingIP = null;
    target.edWanIp = null;
    target.rlWanIp = null;
    target.edWanZi = null;
    target.rlWanZi = null;
    target.edWanWang = null;
    target.rlWanWang = null;
    target.edWanDNS = null;
    target.rlWanDNS = null;
    target.llSTA = null;
    target.btnCommit = null;
    target.rlParent = null;

    // Each anonymous listener captures target, so removing it stops the views from keeping the
    // target reachable. These fields are dereferenced without a null check and rely on the
    // constructor having set all nine.
    tvQueryClickView.setOnClickListener(null);
    tvQueryClickView = null;
    imgBtlClickView.setOnClickListener(null);
    imgBtlClickView = null;
    imgSjwClickView.setOnClickListener(null);
    imgSjwClickView = null;
    imgJywClickView.setOnClickListener(null);
    imgJywClickView = null;
    imgTzwClickView.setOnClickListener(null);
    imgTzwClickView = null;
    imgLeiClickView.setOnClickListener(null);
    imgLeiClickView = null;
    imgStaMingClickView.setOnClickListener(null);
    imgStaMingClickView = null;
    imgStaJiaMiClickView.setOnClickListener(null);
    imgStaJiaMiClickView = null;
    btnCommitClickView.setOnClickListener(null);
    btnCommitClickView = null;

    // Clearing the target last is what lets the check at the top reject a later unbind.
    this.target = null;
  }
}

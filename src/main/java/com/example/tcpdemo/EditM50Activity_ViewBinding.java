/*
 * Binds the EditM50Activity screen to its layout. The constructor finds each required view in the
 * source hierarchy by resource id, casts it to the type of the matching target field, and assigns
 * it. Ten of those views get a debounced listener that calls the target's one OnClick method, and
 * the same views are kept in this object's fields. Compared with the EditM30Paramter binding, this
 * one also makes tvBack clickable, adds a set of Ap fields with their own clickable image, and has
 * no rbMode2, StaJiaMi or WanDNS fields. unbind clears everything the constructor set and works
 * only once.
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

public class EditM50Activity_ViewBinding<T extends EditM50Activity> implements Unbinder {
  /**
   * Target whose fields are filled here. It is non-null between construction and unbind, and null
   * afterwards, which unbind treats as already cleared.
   */
  protected T target;

  /**
   * These ten fields keep the untyped views that received listeners. unbind sets the matching
   * target fields to null before it removes listeners, so it needs these separate references.
   */
  private View tvBackClickView;

  private View tvQueryClickView;

  private View imgBtlClickView;

  private View imgSjwClickView;

  private View imgJywClickView;

  private View imgTzwClickView;

  private View imgLeiClickView;

  private View imgStaMingClickView;

  private View imgApXindaoClickView;

  private View btnCommitClickView;

  /**
   * Must run on the UI thread. A missing id or an incompatible view type makes the lookup throw
   * with the quoted field description in the message, and any fields after the failing one stay
   * unset.
   */
  @UiThread
  public EditM50Activity_ViewBinding(final T target, View source) {
    this.target = target;

    // One holder reused for each view that needs both a typed field and a click listener.
    View view;
    // Here tvBack is clickable, so its taps reach OnClick along with the other nine controls.
    view = Utils.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'OnClick'");
    target.tvBack = Utils.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    tvBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All ten listeners call the same target method with the clicked view, so OnClick must
        // distinguish the sources itself, for example by view id.
        target.OnClick(clicked);
      }
    });
    target.tvTitleName = Utils.findRequiredViewAsType(source, R.id.tvTitleName, "field 'tvTitleName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvQuery, "field 'tvQuery' and method 'OnClick'");
    target.tvQuery = Utils.castView(view, R.id.tvQuery, "field 'tvQuery'", TextView.class);
    tvQueryClickView = view;
    // The debouncing listener drops a click that arrives before its posted re-enable has run on
    // the main thread. ButterKnife shares that flag across listeners, so a quick second tap on any
    // other wired control is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // Only two radio buttons are bound in this screen, and both are just stored.
    target.rbMode = Utils.findRequiredViewAsType(source, R.id.rbMode, "field 'rbMode'", RadioButton.class);
    target.rbMode1 = Utils.findRequiredViewAsType(source, R.id.rbMode1, "field 'rbMode1'", RadioButton.class);
    // Each clickable image below is followed by an EditText that is only stored.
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
    // Text inputs and their containers from here to llYuanBenDuan get no listeners.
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
    target.edStaMiMa = Utils.findRequiredViewAsType(source, R.id.edStaMiMa, "field 'edStaMiMa'", EditText.class);
    // tvJingIP is looked up as a CheckBox, so its target field has to accept a CheckBox or the
    // cast fails during binding.
    target.tvJingIP = Utils.findRequiredViewAsType(source, R.id.tvJingIP, "field 'tvJingIP'", CheckBox.class);
    target.edWanIp = Utils.findRequiredViewAsType(source, R.id.edWanIp, "field 'edWanIp'", EditText.class);
    target.rlWanIp = Utils.findRequiredViewAsType(source, R.id.rlWanIp, "field 'rlWanIp'", RelativeLayout.class);
    target.edWanZi = Utils.findRequiredViewAsType(source, R.id.edWanZi, "field 'edWanZi'", EditText.class);
    target.rlWanZi = Utils.findRequiredViewAsType(source, R.id.rlWanZi, "field 'rlWanZi'", RelativeLayout.class);
    target.edWanWang = Utils.findRequiredViewAsType(source, R.id.edWanWang, "field 'edWanWang'", EditText.class);
    target.rlWanWang = Utils.findRequiredViewAsType(source, R.id.rlWanWang, "field 'rlWanWang'", RelativeLayout.class);
    target.llSTA = Utils.findRequiredViewAsType(source, R.id.llSTA, "field 'llSTA'", LinearLayout.class);
    // The Ap group begins here. Only imgApXindao among these views is clickable, and llAP is the
    // LinearLayout bound after them.
    target.edApMingCheng = Utils.findRequiredViewAsType(source, R.id.edApMingCheng, "field 'edApMingCheng'", EditText.class);
    target.edApMiMa = Utils.findRequiredViewAsType(source, R.id.edApMiMa, "field 'edApMiMa'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgApXindao, "field 'imgApXindao' and method 'OnClick'");
    target.imgApXindao = Utils.castView(view, R.id.imgApXindao, "field 'imgApXindao'", ImageView.class);
    imgApXindaoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.edApXindao = Utils.findRequiredViewAsType(source, R.id.edApXindao, "field 'edApXindao'", EditText.class);
    target.edApIp = Utils.findRequiredViewAsType(source, R.id.edApIp, "field 'edApIp'", EditText.class);
    target.rlApIp = Utils.findRequiredViewAsType(source, R.id.rlApIp, "field 'rlApIp'", RelativeLayout.class);
    target.llAP = Utils.findRequiredViewAsType(source, R.id.llAP, "field 'llAP'", LinearLayout.class);
    // btnCommit is wired last, through the same OnClick as the other controls.
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'OnClick'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    btnCommitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    // rlParent is bound as a LinearLayout, so the target field must accept that type.
    target.rlParent = Utils.findRequiredViewAsType(source, R.id.rlParent, "field 'rlParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This throws on a repeated unbind, because only the first call finds a target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these assignments the target keeps no view references, and code on it that still reads
    // these fields will get null.
    target.tvBack = null;
    target.tvTitleName = null;
    target.tvQuery = null;
    target.rbMode = null;
    target.rbMode1 = null;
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
    target.edStaMiMa = null;
    target.tvJingIP = null;
    target.edWanIp = null;
    target.rlWanIp = null;
    target.edWanZi = null;
    target.rlWanZi = null;
    target.edWanWang = null;
    target.rlWanWang = null;
    target.llSTA = null;
    target.edApMingCheng = null;
    target.edApMiMa = null;
    target.imgApXindao = null;
    target.edApXindao = null;
    target.edApIp = null;
    target.rlApIp = null;
    target.llAP = null;
    target.btnCommit = null;
    target.rlParent = null;

    // Each listener holds target, so detaching it stops the views from keeping the target alive.
    // The fields are used without null checks and rely on the constructor having set all ten.
    tvBackClickView.setOnClickListener(null);
    tvBackClickView = null;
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
    imgApXindaoClickView.setOnClickListener(null);
    imgApXindaoClickView = null;
    btnCommitClickView.setOnClickListener(null);
    btnCommitClickView = null;

    // Setting the target to null last is what makes a second unbind fail the check at the top.
    this.target = null;
  }
}

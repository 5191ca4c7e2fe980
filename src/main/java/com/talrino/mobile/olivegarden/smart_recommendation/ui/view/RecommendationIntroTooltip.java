/*
 * Shows a full-screen coachmark that dims the screen and cuts an outlined rounded hole around a
 * target area. An intro card with a heading, a description and a got-it button sits beneath the
 * hole. Callers configure it through Builder, which creates the tooltip at once and forwards each
 * setting to it; show passes the stored close delay to the inherited show. onShowAt turns the
 * target rectangle into a padded mark, gives it to the inner OverlayView and moves the card below
 * it. Show and close events go to an optional listener, and the got-it button calls close.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationIntroTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;

public final class RecommendationIntroTooltip extends Tooltip {
  private OnRecommendationIntroTooltipListener onRecommendationIntroTooltipListener;

  /**
   * Width added to the target's own width, and the fixed mark height, both in dp and converted
   * with ScreenUtils.dp.
   */
  private static final int RECTANGLE_MARK_WIDTH_EXTRA_DP = 20;
  private static final int RECTANGLE_MARK_HEIGHT_DP = 55;

  private final View introView;
  private final TextView headingView;
  private final TextView descriptionView;
  private final TextView gotItButton;
  private final OverlayView customView;

  private RecommendationIntroTooltip(@NonNull final View target) {
    super(target, new RelativeLayout(target.getContext()));
    setOutTouchable(true);

    introView = View.inflate(target.getContext(), R.layout.sr_recommendation_intro_popup, null);
    headingView = introView.findViewById(R.id.mlp_recommendation_heading_view);
    descriptionView = introView.findViewById(R.id.mlp_recommendation_description_view);
    gotItButton = introView.findViewById(R.id.mlp_recommendation_got_it_button);
    gotItButton.setOnClickListener(this::onGotItClicked);

    // setup view
    final RelativeLayout root = (RelativeLayout) getCustomView();
    root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    customView = new OverlayView(target.getContext());
    // The overlay is added before the intro card, so the card draws on top of the dimmed layer.
    root.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    root.addView(introView);
  }

  @Override
  protected void onShowAt(@NonNull Rect rect) {
    // The mark is centred on the target, as wide as the target plus the extra, at a fixed height.
    // Take a target (200,300)-(300,340) where dp(20) gives 40 and dp(55) gives 110. Width is 140,
    // height 110, centre (250,320), so the mark is (180,265)-(320,375) and the card's top goes to
    // 375. Integer halving puts an odd leftover pixel on the right or bottom.
    final int markWidth = rect.width() + ScreenUtils.dp(RECTANGLE_MARK_WIDTH_EXTRA_DP);
    final int markHeight = ScreenUtils.dp(RECTANGLE_MARK_HEIGHT_DP);

    final int halfMarkWidth = markWidth / 2;
    final int halfMarkHeight = markHeight / 2;

    final int centerX = (int) rect.exactCenterX();
    final int centerY = (int) rect.exactCenterY();

    final int left = centerX - halfMarkWidth;
    final int top = centerY - halfMarkHeight;
    final int right = left + markWidth;
    final int bottom = top + markHeight;

    final Rect rectMark = new Rect();
    rectMark.set(left, top, right, bottom);
    customView.targetAt(rectMark);

    // Centres the card horizontally on the target using its current laid-out width.
    introView.setTranslationX(centerX - introView.getWidth() / 2.0f);
    introView.setTranslationY(rectMark.bottom);
  }

  private void setHeadingText(@NonNull final CharSequence value) {
    headingView.setText(value);
  }

  private void setGotItText(@NonNull final CharSequence value) {
    gotItButton.setText(value);
  }

  private void setDescriptionText(@NonNull final CharSequence value) {
    descriptionView.setText(value);
  }

  private void setOverlayTargetStrokeColor(final int value) {
    customView.setOverlayTargetStrokeColor(value);
  }

  private void onGotItClicked(final View view) {
    close();
  }

  /**
   * Both dispatch hooks do nothing without a listener; the close hook forwards the auto flag
   * unchanged.
   */
  @Override
  protected void dispatchOnShow() {
    if (onRecommendationIntroTooltipListener != null) {
      onRecommendationIntroTooltipListener.onShowRecommendationIntroTooltip();
    }
  }

  @Override
  protected void dispatchOnClose(boolean auto) {
    if (onRecommendationIntroTooltipListener != null) {
      onRecommendationIntroTooltipListener.onCloseRecommendationIntroTooltip(auto);
    }
  }

  private void setOnRecommendationIntroTooltipListener(
      @Nullable final OnRecommendationIntroTooltipListener value) {
    this.onRecommendationIntroTooltipListener = value;
  }

  /**
   * The constructor is private, so all configuration goes through the returned Builder.
   */
  public static Builder on(@NonNull final View target) {
    return new Builder(target);
  }

  public final static class Builder {
    private final RecommendationIntroTooltip tooltip;
    /**
     * Stays 0 unless closeDelay is called; it is read only when show runs.
     */
    private long closeDelayMillis;

    private Builder(@NonNull final View target) {
      this.tooltip = new RecommendationIntroTooltip(target);
    }

    public Builder heading(@NonNull final CharSequence value) {
      tooltip.setHeadingText(value);
      return this;
    }

    public Builder gotItText(@NonNull final CharSequence value) {
      tooltip.setGotItText(value);
      return this;
    }

    public Builder description(@NonNull final CharSequence value) {
      tooltip.setDescriptionText(value);
      return this;
    }

    public Builder overlayTargetStrokeColor(final int color) {
      tooltip.setOverlayTargetStrokeColor(color);
      return this;
    }

    public Builder listener(@Nullable final OnRecommendationIntroTooltipListener listener) {
      tooltip.setOnRecommendationIntroTooltipListener(listener);
      return this;
    }

    public Builder closeDelay(long millis) {
      this.closeDelayMillis = millis;
      return this;
    }

    public void show() {
      tooltip.show(closeDelayMillis);
    }
  }

  /**
   * Draws the dim layer and hole into an offscreen bitmap the size of the view, then copies it
   * onto the view's canvas. Cutting the hole in its own bitmap confines PorterDuff CLEAR to this
   * layer's pixels instead of the window beneath.
   */
  private final static class OverlayView extends View {
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF overlayTargetRect = new RectF();

    private int overlayBackgroundColor;
    private int overlayTargetStrokeColor;
    private int overlayTargetStrokeWidth;
    private float overlayTargetCornerRadius;

    @Nullable private Bitmap bitmap;
    @Nullable private Canvas bitmapCanvas;

    public OverlayView(Context context) {
      super(context);
      init(context);
    }

    private void init(@NonNull Context context) {
      overlayBackgroundColor = Color.parseColor("#66000000");
      overlayTargetStrokeColor = Color.parseColor("#ffa3b627");
      overlayTargetStrokeWidth = ScreenUtils.dp(3);
      overlayTargetCornerRadius = ScreenUtils.dp(4);
      targetPaint.setStyle(Paint.Style.FILL);
      // CLEAR makes every pixel this fill touches fully transparent, which opens the hole in the
      // dim layer.
      targetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      targetMarkPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // Each measure pass replaces the bitmap at the new measured size, which is why targetAt and
      // the setters call requestLayout rather than only invalidating.
      createBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
      drawBitmap();

      canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void createBitmapAndInvalidate() {
      requestLayout();
    }

    private void createBitmap() {
      // Stroke colour and width reach the paint only here, so a setter change shows after the next
      // measure.
      targetMarkPaint.setColor(overlayTargetStrokeColor);
      targetMarkPaint.setStrokeWidth(overlayTargetStrokeWidth);
      if (bitmap != null) bitmap.recycle();
      bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.TRANSPARENT);
      bitmapCanvas = new Canvas(bitmap);
    }

    private void drawBitmap() {
      // SRC overwrites every pixel with the background colour, wiping the previous hole. The clear
      // fill must come before the outline: the stroke is centred on the edge, and drawing it first
      // would let the fill erase its inner half.
      bitmapCanvas.drawColor(overlayBackgroundColor, PorterDuff.Mode.SRC);
      bitmapCanvas.drawRoundRect(overlayTargetRect,
          overlayTargetCornerRadius, overlayTargetCornerRadius, targetPaint);
      bitmapCanvas.drawRoundRect(overlayTargetRect,
          overlayTargetCornerRadius, overlayTargetCornerRadius, targetMarkPaint);
    }

    public void targetAt(@Nullable Rect rect) {
      // A null rect is ignored and the previous target stays.
      if (rect == null) return;
      overlayTargetRect.set(rect);
      requestLayout();
    }

    public void setOverlayBackgroundColor(int value) {
      this.overlayBackgroundColor = value;
      createBitmapAndInvalidate();
    }

    public void setOverlayTargetStrokeColor(int value) {
      this.overlayTargetStrokeColor = value;
      createBitmapAndInvalidate();
    }

    public void setOverlayTargetStrokeWidth(int value) {
      this.overlayTargetStrokeWidth = value;
      createBitmapAndInvalidate();
    }

    public void setOverlayTargetCornerRadius(float value) {
      this.overlayTargetCornerRadius = value;
      createBitmapAndInvalidate();
    }
  }

}

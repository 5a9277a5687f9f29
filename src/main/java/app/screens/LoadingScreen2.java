/*
 * Abstract screen that draws a centered loading percentage with its own sprite batch, and counts
 * as finished once the base assets have loaded.
 */
package app.screens;

import app.assets.BaseAssets;

import app.util.Formatter;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.stages.StageConfig;

import app.assets.Assets;

abstract class LoadingScreen2 extends BaseScreen {

  private final SpriteBatch batch;
  private final BitmapFont font;
  private final GlyphLayout layout;
  /**
   * Set only by the public constructor, which creates the default font; a font passed to the other
   * constructor is not disposed here.
   */
  private boolean ownsFont;

  protected LoadingScreen2(Assets assets, StageConfig context) {
    this(assets, context, new BitmapFont());
    ownsFont = true;
  }

  private void drawProgress() {
    batch.setProjectionMatrix(
        backgroundStage.getViewport().getCamera().combined);
    batch.begin();
    // The cast truncates, so progress 0.427 shows as 42 percent.
    String progress = Formatter.format("Loading assets (%s%%)",
                                       (int)(100 * assets.getProgress()));
    layout.setText(font, progress);
    float width = layout.width;
    float height = layout.height;
    // The measured text size is used to center the string on the stage.
    font.draw(batch, progress,
              (backgroundStage.getWidth() - width) / 2,
              (backgroundStage.getHeight() - height) / 2);
    batch.end();
  }

  @Override
  public boolean isFinished() {
    return BaseAssets.isBaseLoaded(assets);
  }

  @Override
  public void dispose() {
    super.dispose();
    batch.dispose();
    if (ownsFont) {
      font.dispose();
    }
  }

  @Override
  public void onHide() {
    drawProgress();
  }

  LoadingScreen2(Assets assets, StageConfig context, BitmapFont font) {
    super(assets, context);

    this.font = font;
    layout = new GlyphLayout();
    batch = new SpriteBatch();
  }
}

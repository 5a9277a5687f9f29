/*
 * Draws each particle effect in the world after forcing every emitter's tint to the effect
 * entity's colour. tint is a three-float buffer shared across all effects. resetTint fills it, and
 * it is then handed to each emitter's tint value before the effect draws with the context batch.
 */
package game.render2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;
import app.entity.EffectEntity;
import game.render.RenderContextBuilder;
import app.world.GameWorld;

public class ParticleRenderer extends BaseRenderer {

  private final float[] tint = new float[3];

  public ParticleRenderer(RenderContextBuilder context) {
    super(context);
  }

  private void drawEmitters(EffectEntity data) {
    resetTint(data.getColor());
    for (ParticleEmitter emitter : data.getEffect().getEmitters()) {
      // Three floats form a single RGB entry, so each emitter's tint is that one colour over its
      // whole lifetime.
      emitter.getTint().setColors(tint);
    }
    data.getEffect().draw(context.getBatch());
  }

  // The tint is reset to the given colour's RGB components.
  private void resetTint(Color color) {
    tint[0] = color.r;
    tint[1] = color.g;
    tint[2] = color.b;
  }

  public void render() {
    GameWorld game = context.getGame();
    Array<EffectEntity> effects = game.getParticles().getEffects();

    for (EffectEntity data : effects) {
      drawEmitters(data);
    }
  }
}

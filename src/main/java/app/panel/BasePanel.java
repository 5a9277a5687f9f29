package app.panel;

public abstract class BasePanel {
  public BasePanel(GameContext context) {
  }

  public BasePanel(GameContext context, boolean flag) {
  }
}

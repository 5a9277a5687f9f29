package app.client;

public class EntityPlacement {
}

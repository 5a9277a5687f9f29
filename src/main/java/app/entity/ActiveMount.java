package app.entity;

public class ActiveMount extends Entity {
}

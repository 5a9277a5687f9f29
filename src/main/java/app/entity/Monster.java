package app.entity;

public class Monster extends Entity {
}

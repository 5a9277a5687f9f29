package app.entity;

public class Pet extends Entity {
}

package app.entity;

public class Marker2 extends Entity {
}

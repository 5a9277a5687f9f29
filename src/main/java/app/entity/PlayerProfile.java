package app.entity;

public class PlayerProfile extends Entity {
}

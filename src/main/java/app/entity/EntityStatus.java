package app.entity;

public class EntityStatus {
}

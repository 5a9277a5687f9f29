package app.entity;

public class Attacker {
}

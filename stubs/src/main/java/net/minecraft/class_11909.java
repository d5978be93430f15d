package net.minecraft;

/** Stand-in for the game's Click: where the left button was pressed, in scaled coordinates. */
public record class_11909(double comp_4798, double comp_4799) {
}

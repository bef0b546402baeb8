package com.fentedex.netmaster.view;

/**
 * One seed of FlyDandelionView: it moves down by its speed on every move and sways a little from
 * side to side around its start x.
 */
class Dandelion {
    private final int startX;
    private float x;
    private float y;
    private final float speed;
    private int steps = 0;

    Dandelion(int x, int y, float speed) {
        this.startX = x;
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }

    void move() {
        steps++;
        y += speed;
        // One sway period takes 40 moves, with an amplitude of twice the speed.
        x = (float) (startX + Math.sin(steps * Math.PI / 20) * speed * 2);
    }
}

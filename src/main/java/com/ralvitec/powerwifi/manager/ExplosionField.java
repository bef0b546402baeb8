/*
 * Custom View whose onDraw hands painting to each ExplosionParticle in its list, and which also
 * holds an ExplosionListener supplied through setOnExplosionListener.
 */
package com.ralvitec.powerwifi.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆炸 View
 */
@SuppressLint("NewApi")
public class ExplosionField extends View {
    private ExplosionListener explosionListener;
    /**
     * Starts empty, and while it stays empty onDraw draws nothing beyond View's own drawing.
     */
    private List<ExplosionParticle> particles = new ArrayList<>();

    public ExplosionField(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw pass paints every particle in list order.
        for (ExplosionParticle p : particles) {
            p.draw(canvas);
        }

    }

    /**
     * Replaces any listener set earlier, and passing null clears it.
     */
    public void setOnExplosionListener(ExplosionListener explosionListener) {
        this.explosionListener = explosionListener;
    }


}

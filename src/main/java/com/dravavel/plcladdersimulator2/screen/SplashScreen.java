/*
 * Draws the image ui/intro.png across the window each frame over a black clear; every other Screen
 * callback is empty, so nothing happens on show, resize, pause, resume or hide.
 */
package com.dravavel.plcladdersimulator2.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.Screen;

public class SplashScreen implements Screen {

    private SpriteBatch batch;
    private Texture introTexture;

    /**
     * The SpriteBatch and Texture are made here, so the screen must be built where a libGDX GL
     * context already exists.
     */
    public SplashScreen() {
        batch = new SpriteBatch();
        introTexture = new Texture(Gdx.files.internal("ui/intro.png"));
    }


    @Override
    public void show() {

    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1.0f);
        // 16384 = color buffer bit
        Gdx.gl.glClear(16384);
        // The draw call has to sit between begin and end; the image goes at the origin, with width
        // and height from Gdx.graphics.b() and c().
        batch.begin();
        batch.draw(introTexture,0,0, Gdx.graphics.b(), Gdx.graphics.c());
        batch.end();
    }


    @Override
    public void resize(int width, int height) {

    }


    @Override
    public void resume() {

    }


    @Override
    public void pause() {

    }


    @Override
    public void hide() {

    }
}

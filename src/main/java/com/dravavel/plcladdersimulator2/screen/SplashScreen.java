package com.dravavel.plcladdersimulator2.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.g;
import com.badlogic.gdx.o;

public class SplashScreen implements o {

    private g batch;
    private Texture introTexture;

    public SplashScreen() {
        batch = new g();
        introTexture = new Texture(Gdx.files.internal("ui/intro.png"));
    }


    @Override
    public void a() {

    }


    @Override
    public void a(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1.0f);
        // 16384 = color buffer bit
        Gdx.gl.glClear(16384);
        batch.a();
        batch.a(introTexture,0,0, Gdx.graphics.b(), Gdx.graphics.c());
        batch.b();
    }


    @Override
    public void b(int width, int height) {

    }


    @Override
    public void c() {

    }


    @Override
    public void b() {

    }


    @Override
    public void d() {

    }
}

// Stand-in for libGDX's OrthogonalTiledMapRenderer under its shortened name `e.b.b.b`, written
// for this project. It draws nothing; it keeps the map, the unit scale and the camera it views
// through (a(camera) is setView, a() is render).
package com.badlogic.gdx.e.b.b;

import com.badlogic.gdx.e.b.TiledMap;
import com.badlogic.gdx.graphics.OrthographicCamera;

public class b
{
	private final TiledMap map;
	private final float unitScale;
	private OrthographicCamera camera;

	public b(TiledMap map, float unitScale)
	{
		this.map = map;
		this.unitScale = unitScale;
	}

	/** setView(camera) */
	public void a(OrthographicCamera camera)
	{
		this.camera = camera;
	}

	/** render(): draws nothing. */
	public void a()
	{
	}
}

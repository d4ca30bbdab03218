// Stand-in for libGDX's Screen under its short name, written for this project: a() show,
// a(float) render, b(int,int) resize, b() pause, c() resume, d() hide.
package com.badlogic.gdx;

public interface o
{
	void a();

	void a(float delta);

	void b(int width, int height);

	void b();

	void c();

	void d();
}

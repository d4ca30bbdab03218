package com.dravavel.plcladdersimulator2;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** Starts the app as Android would and prints what it shows: `mvn -q test -Dtest=ShowApp`. */
@RunWith(RobolectricTestRunner.class)
public class ShowApp
{
	@Test
	public void show()
	{
		Robolectric.buildActivity(AndroidLauncher.class).setup();
		LadderSimulatorApp app = (LadderSimulatorApp)Gdx.app.getApplicationListener();
		System.out.println("frame 1: " + app.screen.getClass().getSimpleName() + " " + Gdx.graphics.b() + "x" + Gdx.graphics.c());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("after 1 s: " + app.screen.getClass().getSimpleName());
		System.out.println("labels: " + texts(LadderSimulatorApp.tagScene.stage));
		System.out.println("menu: " + texts(LadderSimulatorApp.editorScene.editInput) + texts(LadderSimulatorApp.editorScene.viewInput));
		if(LandSpace.coilOpen) System.out.println("readme: " + texts(LadderSimulatorApp.coilScene.stage));
		for(int i = 0; i < LandSpace.textItems.size; i++) System.out.println(LandSpace.textItems.get(i).getType() + " " + LandSpace.textItems.get(i).getText());
	}

	static String texts(Stage stage)
	{
		StringBuilder out = new StringBuilder();
		for(Actor actor : stage.getActors()) collect(actor, out);
		return out.toString();
	}

	private static void collect(Actor actor, StringBuilder out)
	{
		if(!actor.isVisible()) return;
		if(actor instanceof TextButton) out.append("[").append(((TextButton)actor).getText()).append("] ");
		else if(actor instanceof Label) out.append(((Label)actor).getText()).append(" | ");
		if(actor instanceof Group && !(actor instanceof TextButton)) for(Actor child : ((Group)actor).getChildren()) collect(child, out);
	}
}

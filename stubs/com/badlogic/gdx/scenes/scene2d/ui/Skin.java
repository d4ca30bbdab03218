// Stand-in for libGDX's scene2d Skin, written for this project. It reads a skin JSON file only as
// far as the code uses it: the fonts under "BitmapFont" (each loaded from its "file" next to the
// skin file) and the font of the "default" TextFieldStyle, which a TextArea made from the skin
// takes.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class Skin
{
	private final HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();
	private String textFieldFont = "default-font";

	public Skin(com.badlogic.gdx.files.FileHandle skinFile)
	{
		try
		{
			JSONObject json = new JSONObject(skinFile.readString());
			for(Iterator<String> types = json.keys(); types.hasNext();)
			{
				String type = types.next();
				JSONObject resources = json.getJSONObject(type);
				String simpleName = type.substring(type.lastIndexOf('.') + 1);
				if(simpleName.equals("BitmapFont"))
				{
					for(Iterator<String> names = resources.keys(); names.hasNext();)
					{
						String name = names.next();
						// Looks only next to the skin file, unlike libGDX, which also tries an
						// internal file at that path.
						fonts.put(name, new BitmapFont(skinFile.sibling(resources.getJSONObject(name).getString("file"))));
					}
				}
				else if(simpleName.endsWith("TextFieldStyle") && resources.has("default"))
				{
					textFieldFont = resources.getJSONObject("default").optString("font", textFieldFont);
				}
			}
		}
		catch(JSONException ex)
		{
			throw new GdxRuntimeException("Error reading file: " + skinFile, ex);
		}
	}

	public BitmapFont getFont(String name)
	{
		BitmapFont font = fonts.get(name);
		if(font == null) throw new GdxRuntimeException("No BitmapFont registered with name: " + name);
		return font;
	}

	/** The "default" TextFieldStyle, as far as it is read: its font. */
	TextField.TextFieldStyle textFieldStyle()
	{
		TextField.TextFieldStyle style = new TextField.TextFieldStyle();
		style.font = getFont(textFieldFont);
		return style;
	}
}

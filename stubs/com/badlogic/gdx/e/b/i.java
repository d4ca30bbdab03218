// Stand-in for libGDX's TmxMapLoader under its shortened name `e.b.i`, written for this project.
// b(fileName) (load) reads a Tiled .tmx file from the internal files: every layer, object layer,
// image layer and group directly under <map> becomes one layer, in file order. Object layers get
// their objects: one with an <ellipse/> child becomes an e.a.a (EllipseMapObject), a plain
// rectangle an e.a.d (RectangleMapObject), any other shape a bare e.f. Positions are in map
// pixels with y turned upwards, as in libGDX: y = map height in pixels - y - height. The images
// of tilesets (also in external .tsx files) and image layers are loaded as textures, so they must
// exist. Tiles themselves are not read: the renderer stand-in draws nothing.
package com.badlogic.gdx.e.b;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.e.a.a;
import com.badlogic.gdx.e.a.d;
import com.badlogic.gdx.e.f;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class i
{
	public i()
	{
	}

	/** load(fileName) */
	public TiledMap b(String fileName)
	{
		Element map = read(fileName);
		String dir = parent(fileName);
		float heightInPixels = number(map, "height") * number(map, "tileheight");

		TiledMap tiledMap = new TiledMap();
		for(Element child : children(map, null))
		{
			switch(child.getTagName())
			{
				case "tileset":
					loadTileset(child, dir);
					break;
				case "imagelayer":
					loadImages(child, dir);
					tiledMap.a().add(new MapLayer());
					break;
				case "layer":
				// A group's own layers are not read here; libGDX loads them into a group layer.
				case "group":
					tiledMap.a().add(new MapLayer());
					break;
				case "objectgroup":
					MapLayer layer = new MapLayer();
					for(Element object : children(child, "object"))
					{
						layer.f().add(loadObject(object, heightInPixels));
					}
					tiledMap.a().add(layer);
					break;
				default:
					break;
			}
		}
		return tiledMap;
	}

	private f loadObject(Element object, float heightInPixels)
	{
		float x = number(object, "x");
		float width = number(object, "width");
		float height = number(object, "height");
		float y = heightInPixels - number(object, "y") - height;
		if(!children(object, "ellipse").isEmpty()) return new a(x, y, width, height);
		// Polygons and polylines stay bare objects here; libGDX builds PolygonMapObject and
		// PolylineMapObject for them.
		for(String shape : new String[] {"polygon", "polyline", "point", "text"})
		{
			if(!children(object, shape).isEmpty()) return new f();
		}
		// Tile objects stay bare here; libGDX makes a TiledMapTileMapObject.
		if(object.hasAttribute("gid")) return new f();
		return new d(x, y, width, height);
	}

	private void loadTileset(Element tileset, String dir)
	{
		if(tileset.hasAttribute("source"))
		{
			String path = resolve(dir, tileset.getAttribute("source"));
			tileset = read(path);
			dir = parent(path);
		}
		loadImages(tileset, dir);
	}

	/** Loads every <image> inside the element as a texture. */
	private void loadImages(Element element, String dir)
	{
		NodeList images = element.getElementsByTagName("image");
		for(int k = 0; k < images.getLength(); k++)
		{
			new Texture(Gdx.files.internal(resolve(dir, ((Element)images.item(k)).getAttribute("source"))));
		}
	}

	private static Element read(String path)
	{
		com.badlogic.gdx.files.FileHandle file = Gdx.files.internal(path);
		if(!file.exists()) throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't load file: " + path);
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(file.readString()))).getDocumentElement();
		}
		catch(Exception e)
		{
			throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't load tilemap '" + path + "'", e);
		}
	}

	private static List<Element> children(Element parent, String tag)
	{
		List<Element> found = new ArrayList<>();
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if(node instanceof Element && (tag == null || tag.equals(((Element)node).getTagName()))) found.add((Element)node);
		}
		return found;
	}

	private static float number(Element element, String attribute)
	{
		String value = element.getAttribute(attribute);
		return value.isEmpty() ? 0 : Float.parseFloat(value);
	}

	private static String parent(String path)
	{
		int slash = path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash + 1);
	}

	/** dir + relative path, with "." and ".." steps taken out. */
	private static String resolve(String dir, String relative)
	{
		List<String> parts = new ArrayList<>();
		for(String part : (dir + relative).split("/"))
		{
			if(part.isEmpty() || part.equals(".")) continue;
			if(part.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) parts.remove(parts.size() - 1);
			else parts.add(part);
		}
		return String.join("/", parts);
	}
}

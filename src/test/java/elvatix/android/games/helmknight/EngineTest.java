/*
 * Unit tests that run under Robolectric, so the engine's Android classes can load on the JVM. They
 * cover map parsing and its binary round trip, a text line printed from a character sheet, tweens
 * driven by TweenManager, a dynamic texture-atlas quad, and a sprite's rect list. Singletons such
 * as DataStore keep state between tests. The tests that change TweenManager and VertexTransformer
 * release them at the end.
 */
package elvatix.android.games.helmknight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void tmxMapReadFromXmlSurvivesTheBinaryForm() {
		// gid 0 becomes -1 (empty) and every other gid drops by one, so 14 is read as 13. The coin
		// object has no size at all.
		String xml = "<map width=\"3\" height=\"2\" tilewidth=\"45\" tileheight=\"45\"><tileset name=\"tiles\"/>"
				+ "<layer name=\"ground\"><data><tile gid=\"0\"/><tile gid=\"1\"/><tile gid=\"2\"/>"
				+ "<tile gid=\"3\"/><tile gid=\"0\"/><tile gid=\"14\"/></data></layer>"
				+ "<objectgroup><object name=\"player\" x=\"45\" y=\"10\" width=\"45\" height=\"40\"/>"
				+ "<object name=\"coin\" x=\"5\" y=\"6\"/></objectgroup></map>";
		TMXLoader loader = new TMXLoader();
		loader.loadData(new ByteArrayInputStream(xml.getBytes()));
		assertEquals("tiles", loader.getImageName());
		assertEquals(1, loader.getTotalLayers());
		// The data is row-major: 2 rows of 3 columns.
		assertArrayEquals(new int[][] { { -1, 0, 1 }, { 2, -1, 13 } }, loader.getTileData()[0]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		loader.writeToBinaryStream(new DataOutputStream(bytes));
		TMXLoader read = new TMXLoader();
		read.readFromBinaryStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2, read.getTotalRows());
		assertEquals(3, read.getTotalColumns());
		assertArrayEquals(loader.getTileData()[0], read.getTileData()[0]);
		List<TMXLoader.ObjectData> objects = read.getObjectDataList();
		assertEquals(2, objects.size());
		assertEquals("player", objects.get(0).name);
		assertEquals(40, objects.get(0).height, 0);
		assertEquals("coin", objects.get(1).name);
		assertEquals(6, objects.get(1).y, 0);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void textRendererPrintsALineFromACharacterSheet() throws Exception {
		SpriteSheet sheet = new SpriteSheet();
		// The textures are put straight into the sheet's private map, so no image has to be
		// loaded.
		java.lang.reflect.Field field = SpriteSheet.class.getDeclaredField("textures");
		field.setAccessible(true);
		Texture a = new Texture(), b = new Texture();
		((Map<String, Texture>) field.get(sheet)).put("A.png", a);
		((Map<String, Texture>) field.get(sheet)).put("B.png", b);
		DataStore.getInstance().addObject("Letters", sheet);

		TextRenderer renderer = new TextRenderer();
		renderer.setSpriteSheetKey("Letters");
		renderer.setTotalCharactersInLine(3);
		renderer.setCharacterScale(16, 16);
		renderer.setCursorAt(0, 0);
		// With 3 characters per line, "A BA" is cut after "A B". The space takes a cell but makes
		// no sprite. A is centred at 16 / 2 = 8 and B in cell 2 at 2 * 16 + 8 = 40.
		renderer.printLine("A BA");
		field = TextRenderer.class.getDeclaredField("text");
		field.setAccessible(true);
		List<GraphicObject> text = (List<GraphicObject>) field.get(renderer);
		assertEquals(2, text.size());
		assertSame(a, text.get(0).getTexture());
		assertEquals(8, text.get(0).getTranslate().x, 0);
		assertSame(b, text.get(1).getTexture());
		assertEquals(40, text.get(1).getTranslate().x, 0);
	}

	@Test
	public void tweensMoveAndTurnToTheirEndsAndReportIt() {
		TweenManager tweens = TweenManager.getInstance();
		GraphicObject moved = new GraphicObject(), turned = new GraphicObject();
		final List<String> completed = new ArrayList<String>();
		Tween move = new TranslateTween(moved, new Vector2(0, 0), new Vector2(100, 50), 1.0);
		Tween turn = RotateTween.ClockWise(turned, 90, 1.0);
		move.setCompleteEventHandler(() -> completed.add("move"));
		turn.setCompleteEventHandler(() -> completed.add("turn"));
		tweens.addTween(move);
		tweens.addTween(turn);
		// Half of a 1.0 duration brings the move to x 50 and the turn to 45.
		tweens.update(0.5);
		assertEquals(50, moved.getTranslate().x, 0.01);
		assertEquals(45, turned.getRotate(), 0.01);
		// The total of 1.2 overshoots the duration, yet both end exactly at their targets. They
		// report completion in the order they were added.
		tweens.update(0.7);
		assertEquals(100, moved.getTranslate().x, 0);
		assertEquals(50, moved.getTranslate().y, 0);
		assertEquals(90, turned.getRotate(), 0);
		assertEquals(List.of("move", "turn"), completed);
		TweenManager.releaseInstance();
	}

	@Test
	public void dynamicAtlasObjectRewritesItsQuadWhenMovedOrTurned() throws Exception {
		Texture texture = new Texture();
		texture.width = texture.height = 64;
		DataStore.getInstance().addObject("AtlasTexture", texture);
		TextureAtlas atlas = new TextureAtlas();
		atlas.setTextureName("AtlasTexture");
		atlas.setTotalRowsAndColumns(1, 1);
		TextureAtlasDynamicObject object = new TextureAtlasDynamicObject();
		atlas.addObject(object);
		atlas.buildBuffers();
		final int[] drawn = new int[1];
		// This GL10 proxy does nothing except record the index count passed to glDrawElements.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glDrawElements"))
						drawn[0] = (Integer) args[1];
					return null;
				});
		java.lang.reflect.Field field = TextureAtlas.class.getDeclaredField("vertexBuffer");
		field.setAccessible(true);
		FloatBuffer vertices = (FloatBuffer) field.get(atlas);
		field = TextureAtlas.class.getDeclaredField("texCoordBuffer");
		field.setAccessible(true);
		FloatBuffer texCoords = (FloatBuffer) field.get(atlas);
		// A full transform stack takes no more pushes and still transforms.
		for (int i = 0; i <= VertexTransformer.STACK_SIZE; i++)
			VertexTransformer.getInstance().pushMatrix();

		object.setScale(10, 20);
		object.setTranslate(100, 50);
		atlas.render(gl);
		// A 10 by 20 quad at (100, 50) has its first corner at (95, 40) and the corner stored from
		// float 9 on at (105, 60). Both buffers are left rewound to position 0.
		assertEquals(95, vertices.get(0), 0.001);
		assertEquals(40, vertices.get(1), 0.001);
		assertEquals(105, vertices.get(9), 0.001);
		assertEquals(60, vertices.get(10), 0.001);
		assertEquals(0, vertices.position());
		atlas.setTexCoordBuffer(0, object.getTexCoords());
		assertEquals(0, texCoords.position());

		object.setTranslate(200, 50);
		object.setRotate((float) (Math.PI / 2));
		atlas.render(gl);
		// Turning a quarter-turn about (200, 50) moves the first corner's offset (-5, -10) to (10,
		// -5), which gives (210, 45). Six indices draw one quad as two triangles.
		assertEquals(210, vertices.get(0), 0.001);
		assertEquals(45, vertices.get(1), 0.001);
		assertTrue(vertices.get(9) < 200);
		assertEquals(6, drawn[0]);

		atlas.clearObjects();
		atlas.buildBuffers();
		atlas.render(gl);
		// With no objects left after rebuilding, nothing is drawn.
		assertEquals(0, drawn[0]);
		VertexTransformer.releaseInstance();
	}

	@Test
	public void spriteRectsFollowTheSpriteWithSpareSlots() {
		GameSprite sprite = new GameSprite(0, null) {
			public void onFallDown() { }
		};
		sprite.setDirection(GameSprite.DIRECTION_RIGHT);
		sprite.setTranslate(100, 100);
		sprite.allocateRectList(2);
		sprite.addRectInList(new android.graphics.Rect(90, 90, 110, 110));
		sprite.setTranslate(200, 100);
		// The rect was added with the sprite at x 100. After the sprite moves to 200, the rect's
		// centre follows it to 200, and the second slot stays unused.
		assertEquals(200, sprite.getRectFromList(0).centerX());
	}
}

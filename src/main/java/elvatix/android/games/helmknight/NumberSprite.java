/*
 * Draws a number as a row of sprites, one per character, each textured from row 0 of a uniform
 * sprite sheet. setNumber and setNumberString first give every existing sprite a null texture,
 * then fill the digits list least significant first; makeGraphicObjects walks that list backwards,
 * so sprite 0 shows the leftmost character. Sprites are only ever added, never removed, so a
 * shorter number leaves trailing sprites with a null texture. The stored location, scale and
 * visibility are reapplied to every sprite, including sprites created later.
 */
package elvatix.android.games.helmknight;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/*
 * Class to display a number depending on the locations and scales of its individual digits
 */
public class NumberSprite {

	/**
	 * Shared by every instance and loaded from the DataStore by the first constructor that finds
	 * it unset, unless setNumberSheet supplied it earlier.
	 */
	private static UniformSpriteSheet numberSheet;
	
	private ArrayList<GraphicObject> sprites;
	/**
	 * Sheet column indices, least significant character first; for 407 this holds 7, 0, 4.
	 */
	private ArrayList<Integer> digits;
	
	private Vector2 firstLocation;
	private Vector2 scale;
	
	private boolean visible;
	
	public static void setNumberSheet(UniformSpriteSheet sheet) {
		numberSheet = sheet;
	}
	
	public NumberSprite() {
		
		if(numberSheet == null) {
			numberSheet = (UniformSpriteSheet) DataStore.getInstance().getObject(GameRenderer.SPRITE_SHEET_KEY_NUMBERS);
		}
		
		sprites = new ArrayList<GraphicObject>();
		digits = new ArrayList<Integer>();
		
		firstLocation = new Vector2();
		scale = new Vector2();
		
		visible = true;
		
	}
	
	/**
	 * Sprite n is placed at x + n * scale.x, so the digit width also sets the spacing: with x 10
	 * and width 16, the third digit sits at 42.
	 */
	public void setFirstDigitLocation(Vector2 firstLoc) {
		
		firstLocation.x = firstLoc.x;
		firstLocation.y = firstLoc.y;
		
		int count = sprites.size();
		
		Vector2 temp = new Vector2();
		for(int n = 0; n < count; ++n) {
			temp.x = firstLoc.x + n*scale.x;
			temp.y = firstLoc.y;
			sprites.get(n).setTranslate(temp);
		}
		
	}
	
	public void setFirstDigitLocation(float x, float y) {
		
		firstLocation.x = x;
		firstLocation.y = y;
		
		int count = sprites.size();
		for(int n = 0; n < count; ++n) {
			sprites.get(n).setTranslate(x + n*scale.x, y);
		}
		
	}
	
	public void setVisible(boolean vis) {
		visible = vis;
		for(GraphicObject x : sprites) {
			x.setVisible(vis);
		}
	}
	
	/**
	 * Keeps the passed vector object itself, whereas the float overload copies values into the
	 * existing one.
	 */
	public void setDigitScale(Vector2 scale) {
		
		this.scale = scale;
		
		int count = sprites.size();
		
		for(int n = 0; n < count; ++n) {
			sprites.get(n).setScale(scale);
		}
		
	}
	
	public void setDigitScale(float xscale, float yscale) {
		
		scale.x = xscale;
		scale.y = yscale;
		
		int count = sprites.size();
		
		for(int n = 0; n < count; ++n) {
			sprites.get(n).setScale(xscale, yscale);
		}
		
	}

	public void setNumberString(String number) {
		digits.clear();
		int numDig = number.length();
		initFill();
		
		char c;
		// Reading from the end keeps the same least-significant-first order that setNumber
		// produces, so makeGraphicObjects handles both alike.
		for(int n = numDig - 1; n >= 0; n--) {
			c = number.charAt(n);
			if(c == '/') {
				digits.add(10);
			} else if(c == '-') {
				digits.add(11);
			} else {
				// Any other character must be a single decimal digit, or parseInt throws
				// NumberFormatException.
				digits.add(Integer.parseInt(Character.toString(c)));
			}
		}
		
		makeGraphicObjects();
	}
	
	public void setNumber(int number) {
		
		digits.clear();
		initFill();
		
		// Zero needs its own path because the division loop below never runs for it; it fills only
		// sprite 0.
		if(number == 0) {
			if(sprites.size() == 0) {
				sprites.add(new GraphicObject());
				sprites.get(0).setVisible(visible);
			}
			sprites.get(0).setTexture(numberSheet.getTextureAt(0, 0));
			setDigitScale(scale);
			setFirstDigitLocation(firstLocation);
			return;
		}
		
		while(number != 0) {
			digits.add(number%10);
			number /= 10;
		}
		
		makeGraphicObjects();
		
	}
	
	private void initFill() {
		int count = sprites.size();
		for(int x = 0; x < count; ++x) {
			sprites.get(x).setTexture(null);
		}
	}
	
	private void makeGraphicObjects() {
		
		// Starting at the last entry puts the most significant character into sprite 0.
		int digitIndex = digits.size()-1;
		int spriteIndex = 0;
		GraphicObject sprite;
		
		while(digitIndex >= 0) {
			
			// New sprites take the current visibility so a hidden number stays hidden as it grows.
			if(spriteIndex >= sprites.size()) {
				sprite = new GraphicObject();
				sprite.setVisible(visible);
				sprites.add(sprite);
			}
			
			sprites.get(spriteIndex).setTexture(numberSheet.getTextureAt(0, digits.get(digitIndex)));
			
			digitIndex--;
			spriteIndex++;
		}
		
		// refresh scales and locations
		setDigitScale(scale);
		setFirstDigitLocation(firstLocation);
		
	}
	
	public void render(GL10 gl) {
		int count = sprites.size();
		for(int n = 0; n < count; ++n) {
			sprites.get(n).render(gl);
		}
	}
	
	
	
}

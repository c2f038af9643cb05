package elvatix.android.games.helmknight;

import android.graphics.Bitmap;

public class UniformSpriteSheet
{
	private Texture[] sprites;
	private int rows = 0;
	private int columns = 0;
	
	public UniformSpriteSheet()
	{
	
	}
	
	/**
	 * Cuts the sheet into rows x columns equal cells, left to right then top to bottom. E.g. a
	 * 256x128 sheet with 2 rows and 4 columns gives 64x64 cells.
	 */
	public void construct(Bitmap spriteSheet, int rows, int columns, int maxSprites)
	{
		this.rows = rows;
		this.columns = columns;
		
		// Break up sprite sheet into multiple sprites
		int pxWidth = spriteSheet.getWidth() / columns;
		int pxHeight = spriteSheet.getHeight() / rows;
		int spriteCount = 0;
		
		// Allocate appropriate number of sprites
		sprites = new Texture[maxSprites];
		ResourceManager resources = ResourceManager.getInstance();
		
		// Cut sprite sheet into pieces
		for(int r = 0; r < rows; r++)
		{
			for(int c = 0; c < columns; c++)
			{
				// Cells past maxSprites stay unused and their slots are never filled.
				if(spriteCount == maxSprites)
					return;
				Bitmap sp = Bitmap.createBitmap(spriteSheet, c * pxWidth, r * pxHeight, pxWidth, pxHeight);
				sprites[spriteCount] = resources.getTextureFromBitmap(sp);
				spriteCount++;
			}
		}
	}
	
	// Assumption is that width % columns = 0 and height % rows = 0
	public void construct(Bitmap spriteSheet, int rows, int columns)
	{
		construct(spriteSheet, rows, columns, rows * columns);
	}
	
	public int getRows()
	{
		return rows;
	}
	
	public int getColumns()
	{
		return columns;
	}
	
	public Texture getTextureAt(int row, int column)
	{
		// Row-major lookup: row 1, column 2 in a 4-column grid is slot 6.
		return sprites[column + (row * columns)];
	}
}

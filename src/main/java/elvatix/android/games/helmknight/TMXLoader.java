/*
 * Reads a Tiled TMX map through SAX callbacks into tile layers and a list of object rectangles,
 * and can save or restore the same data in a binary form. loadData makes this instance the content
 * handler, so startElement and endElement build up its fields as the XML streams past.
 * readFromBinaryStream and writeToBinaryStream mirror each other field for field and both close
 * the stream they are given. Counters and the object list carry over between loads unless
 * clearData runs first.
 */
package elvatix.android.games.helmknight;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TMXLoader extends DefaultHandler {
    private String imageName;
    private int tileWidth;
    private int tileHeight;
    public static final int MAX_LAYERS = 2;
    /**
     * Indexed [layer][row][column] and holding each tile's gid minus one; allocated for MAX_LAYERS
     * layers once the map tag gives the dimensions.
     */
    private int [][][] tileData = null;
    private int totalRows;
    private int totalColumns;
    /**
     * indexCounter counts tiles placed in the current layer; layerIndex selects the layer being
     * filled and, after parsing, equals the number of layers closed.
     */
    private int indexCounter, layerIndex;
    private boolean inLayer;
    private ArrayList <ObjectData> objects;

    /**
     * A rectangle read from an object element; width and height stay 0 when the element leaves
     * them out.
     */
    public static class ObjectData {
        public String name;
        public float x, y, width, height;
    }

    public TMXLoader() {
        inLayer = false;
        layerIndex = 0;
        indexCounter = 0;
        totalRows = totalColumns = 0;
        objects = new ArrayList<ObjectData> ();
    }

    public String getImageName() {
        return imageName;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public int getTotalColumns() {
        return totalColumns;
    }

    /**
     * Counts layers whose closing tag was seen, or the layer count read from a binary stream.
     */
    public int getTotalLayers() {
        return layerIndex;
    }

    public int [][][] getTileData() {
        return tileData;
    }

    public ArrayList <ObjectData> getObjectDataList() {
        return objects;
    }

    public void startElement(String namespaceURI, String name, String qName, Attributes attributes) {
        Log.d("TMXLoader", "Name: " + name + " qName: " + qName);
        // The map element must come before any layer, because tile placement needs tileData and
        // totalColumns.
        if(qName.compareTo("map") == 0) {
            System.out.println("Reading map tag");
            totalRows = Integer.parseInt(attributes.getValue("height"));
            totalColumns = Integer.parseInt(attributes.getValue("width"));
            tileWidth = Integer.parseInt(attributes.getValue("tilewidth"));
            tileHeight = Integer.parseInt(attributes.getValue("tileheight"));
            tileData = new int [MAX_LAYERS][totalRows][totalColumns];
        } else if(qName.compareTo("tileset") == 0) {
            imageName = attributes.getValue("name");
        } else if(qName.compareTo("layer") == 0) {
            inLayer = true;
        } else if(inLayer) {
            if(qName.compareTo("tile") == 0) {
                int gid = Integer.parseInt(attributes.getValue("gid"));
                int indexRow, indexCol;
                // Tiles arrive in row-major order: with 10 columns, indexCounter 23 lands at row
                // 2, column 3. A gid of 0 is stored as -1.
                indexRow = indexCounter / totalColumns;
                indexCol = indexCounter % totalColumns;
                tileData[layerIndex][indexRow][indexCol] = gid - 1; //since tiled sees image data as 1 and above
                indexCounter++;
            }
        } else if(qName.compareTo("object") == 0) { //only applies to <objectgroup> in which an object has been defined.
            ObjectData s = new ObjectData();
            s.name = attributes.getValue("name");
            // x and y are required; Float.parseFloat throws on a missing one, which ends the whole
            // parse in loadData's catch.
            s.x = Float.parseFloat(attributes.getValue("x"));
            s.y = Float.parseFloat(attributes.getValue("y"));
            String width = attributes.getValue("width");
            String height = attributes.getValue("height");
            if(width != null)
                s.width = Float.parseFloat(width);
            if(height != null)
                s.height = Float.parseFloat(height);
            objects.add(s);
        }
    }

    public void endElement(String namespaceURI, String name, String qName) throws SAXException {
        // Closing a layer moves to the next layer slot and restarts tile placement at row 0,
        // column 0.
        if(qName.compareTo("layer") == 0) {
            inLayer = false;
            layerIndex++;
            indexCounter = 0;
        }
    }

    public void characters(char buf[], int offset, int len) { }

    /**
     * Parses on the calling thread. Any failure, including a malformed number, is printed and
     * parsing stops, keeping whatever was filled in before it.
     */
    public void loadData(InputStream in) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try {
                // External entity resolution is switched off where the parser allows it.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch(SAXException ex) {
                //the parser does not support turning off external entities
            }
            xr.setContentHandler(this);
            xr.parse(new InputSource(in));
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Resets data and counters so another map can be loaded; inLayer and imageName are not
     * touched.
     */
    public void clearData() {
        objects.clear();
        tileData = null;
        totalRows = 0;
        totalColumns = 0;
        indexCounter = 0;
        layerIndex = 0;
    }

    /**
     * Read order: name length and chars, tile width, tile height, rows, columns, layer count,
     * layer×row×column ints, object count, then for each object its name length, chars and x, y,
     * width and height floats.
     */
    public void readFromBinaryStream(DataInputStream in) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            int strLength = in.readInt();
            for(int i = 0; i < strLength; i++)
                strBuilder.append(in.readChar());

            imageName = strBuilder.toString();
            //clear the builder for future use
            strBuilder.delete(0, strLength);

            tileWidth = in.readInt();
            tileHeight = in.readInt();

            totalRows = in.readInt();
            totalColumns = in.readInt();

            //read the number of layers recorded in the file
            layerIndex = in.readInt();
            // An existing array is reused, so it must already fit the stream's rows and columns;
            // clearData nulls it so a new one is made.
            if(tileData == null)
                tileData = new int [MAX_LAYERS][totalRows][totalColumns];

            //start filling the tile data
            for(int i = 0; i < layerIndex; i++) {
                for(int j = 0; j < totalRows; j++) {
                    for(int k = 0; k < totalColumns; k++) {
                        tileData[i][j][k] = in.readInt();
                    }
                }
            }

            int objSize = in.readInt();
            // Objects read here replace any already held rather than being appended.
            objects.clear();
            for(int i = 0; i < objSize; i++) {
                ObjectData tmpData = new ObjectData();
                strLength = in.readInt();
                for(int j =  0; j < strLength; j++)
                    strBuilder.append(in.readChar());

                tmpData.name = strBuilder.toString();
                strBuilder.delete(0, strLength);
                tmpData.x = in.readFloat();
                tmpData.y = in.readFloat();
                tmpData.width = in.readFloat();
                tmpData.height = in.readFloat();
                objects.add(tmpData);
            }
            // The stream is closed only when everything has been read without an IOException.
            in.close();

        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Debug print; tile values are printed with no separator, so 1 followed by 12 shows as 112.
     */
    public void dumpData() {
        System.out.println("Image Name: " + imageName);
        System.out.println("Tile Width: " + Integer.toString(tileWidth));
        System.out.println("Tile Height: " + Integer.toString(tileHeight));
        System.out.println("Total Rows: " + Integer.toString(totalRows));
        System.out.println("Total Columns: " + Integer.toString(totalColumns));
        System.out.println("Total Layers: " + Integer.toString(layerIndex));

        for(int i = 0; i < layerIndex; i++) {
            for(int r = 0; r < totalRows; r++) {
                for(int c = 0; c < totalColumns; c++) {
                    System.out.print(tileData[i][r][c]);
                }
                System.out.println();
            }
            System.out.println();
        }

        int size = objects.size();
        System.out.println("Objects Size: " + size);
        for(int i = 0; i < size; i++) {
            ObjectData s = objects.get(i);
            System.out.println("Object Index: " + Integer.toString(i));
            System.out.println("Object Name: " + s.name);
            System.out.println("Object X: " + s.x);
            System.out.println("Object Y: " + s.y);
            System.out.println("Object Width: " + s.width);
            System.out.println("Object Height: " + s.height);
            System.out.println();
        }
    }

    public void writeToBinaryStream(DataOutputStream out) {
        try {
            // Lengths are counted in chars and writeChars emits two bytes per char, which readChar
            // reads back one char at a time.
            out.writeInt(imageName.length());
            out.writeChars(imageName);

            out.writeInt(tileWidth);
            out.writeInt(tileHeight);
            out.writeInt(totalRows);
            out.writeInt(totalColumns);
            out.writeInt(layerIndex);

            for(int i = 0; i < layerIndex; i++) {
                for(int j = 0; j < totalRows; j++) {
                    for(int k = 0; k < totalColumns; k++) {
                        out.writeInt(tileData[i][j][k]);
                    }
                }
            }

            int size = objects.size();
            out.writeInt(size);
            for(int i = 0; i < size; i++) {
                ObjectData s = objects.get(i);
                out.writeInt(s.name.length());
                out.writeChars(s.name);
                out.writeFloat(s.x);
                out.writeFloat(s.y);
                out.writeFloat(s.width);
                out.writeFloat(s.height);
            }

            out.flush();
            out.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteData2 extends SpriteFields
{
  // child node indices are stored from offset 30 of a node
  public static int getChild(short[] data, int node, int index) { return data[(node + (30 + index))]; }

  /**
   * Stores the child and back-links it: the parent node goes at child+7 and the slot index at
   * child+8.
   */
  public static void setChild(short[] data, int node, int index, int child)
  {
    data[(node + (30 + index))] = ((short)child);
    data[(child + 7)] = ((short)node);
    data[(child + 8)] = ((short)index);
  }

  public static void paintBackground(short[] data, int node, Graphics graphics, int width, int height)
  {
    SpriteFields.paintBackground(data, node, graphics, width, height);

    int first = 0;
    int count = data[(node + 26)];
    int shiftY = 0;

    // When scrollable, the child range comes from node+15 (offset by data[27]) and node+16. Children
    // are centred vertically by the height stored at node+29, less the first child's value at +4.
    if (SpriteFields.isScrollable(data, node)) {
      int windowHeight = data[(node + 29)];
      first = data[(node + 15)] + data[27];
      count = data[(node + 16)];
      shiftY = (height - windowHeight) / 2 - data[(getChild(data, node, first) + 4)];
    }

    if (ScriptScreen.isOpcode56(data[(node + 1)])) {
      Sprites.drawSprite(data, node, graphics, width, height);
    } else if (ScriptScreen.isOpcode79(data[(node + 1)])) {
      if (SpriteFields.isScrollable(data, node)) {
        int capHeight = SpriteFields.getAnimation(data, node).getFrameHeight(6);
        // The sprite is drawn twice the frame height taller, and the children shift down by that
        // height.
        Sprites.drawSprite(data, node, graphics, width, height + (capHeight << 1));
        shiftY += capHeight;
      } else {
        Sprites.drawSprite(data, node, graphics, width, height);
      }

    }

    // Translating back afterwards restores the origin for the caller.
    graphics.translate(0, shiftY);

    for (int c = first; c < first + count; c++) ComponentManager.paintNode(data, getChild(data, node, c), graphics);

    graphics.translate(0, -shiftY);
  }

  public static void init(short[] data, int node, int opcode, int flags, int layout, int count)
  {
    SpriteFields.initFields(data, node, 2, opcode, flags);
    data[(node + 25)] = ((short)layout);
    data[(node + 26)] = ((short)count);
  }
}

/*
 * Keeps one UI tree, stored as a flat short array of node records, and runs its input, focus,
 * layout and painting through static state. A tree is loaded from a caller's array or a Cutscenes
 * resource, then passed to the renderer for each record and measured to the screen size. Each
 * frame, update turns key states into focus moves or soft-key actions that climb the chain of
 * offset-7 links from the focused node, then animates the tree and refreshes two label sprites.
 * Short indices in the records refer to objects in the items table. init must run first, because
 * it sets the screen, the renderers and that table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ComponentManager {

	/**
	 * Active record array, or null when no tree is loaded; update and unload test for null, paint
	 * does not.
	 */
	private static short[] nodes;

	/**
	 * Id of the loaded tree: the resource id, 31 for loadNodes, or 0 after unload; ids 4, 12 and
	 * 19 change painting and input.
	 */
	private static int state;

	/**
	 * Object table for short indices stored in records, such as the label char arrays at offsets
	 * 18 and 20; freed slots hold null and registerItem reuses them.
	 */
	private static Vector items;

	/**
	 * Supplies the screen size, key states and the two soft-key label slots.
	 */
	private static Screen view;

	/**
	 * Gets per-record callbacks on load, focus, layout, navigation and selection.
	 */
	private static ScriptScreen renderer;

	/**
	 * Paints scroll bars and progress marks over nodes in paintNode.
	 */
	private static ScriptScreen overlayRenderer;

	/**
	 * Offset of the focused record, or -1 when nothing has focus.
	 */
	private static int focusIndex = 0;

	private static Font2 loader;

	/**
	 * Font height, used as the height of the soft-key bar and of each label sprite.
	 */
	private static int margin;

	/**
	 * Bits 1 and 2 reserve a bar at the bottom and top in measureNode and initLayout; bits 4 and 8
	 * choose label placement in initLayout.
	 */
	private static int layoutFlags = 11;

	private static Image exitImage = null;

	public static boolean catalogEnabled = false;

	/**
	 * Last label arrays seen; refreshTitles compares them by reference, so a new array with equal
	 * text still resets the sprite.
	 */
	private static char[] lastTitle;

	private static char[] lastSubtitle;

	/**
	 * One-record sprite arrays (30 shorts) for the left and right labels.
	 */
	private static short[] titleNodes;

	private static short[] subtitleNodes;

	/* Pending key code, cleared once it has been taken */
	private static int pendingKey = -1;

	/**
	 * Order matters: initLayout reads view and the font height set here, and builds a fresh items
	 * table.
	 */
	public static void init(Screen screen, ScriptScreen mainRenderer, ScriptScreen overlay, Font2 font) {
		view = screen;
		renderer = mainRenderer;
		overlayRenderer = overlay;
		loader = font;
		margin = font.getHeight();
		layoutFlags = 1;
		initLayout();
	}

	public static ScriptScreen getRenderer() {
		return renderer;
	}

	/**
	 * ListComponent and the renderer are told before focusIndex changes, so they can see both the
	 * new and the old index.
	 */
	public static void setFocus(int index) {
		ListComponent.onFocusChange(nodes, index, focusIndex);
		renderer.onNodeUpdate(nodes, index);
		focusIndex = index;
		int node = index;
		if (index != -1) {
			short[] wrap = nodes;
			int prev = 0;
			// A non-container focus starts the scan at its enclosing node, keeping the focused
			// node as prev so its offset-8 slot and position drive the window.
			if (!SpriteFields.hasType(wrap, node, 2)) {
				prev = node;
				node = wrap[node + 7];
			}
			for (; node != -1; node = wrap[node + 7]) {
				if (SpriteFields.isScrollable(wrap, node)) {
					// For each scrollable ancestor, the window of children that fit viewHeight is
					// grown outward from the path child; e.g. selected 3 of 5 gives max 3 and
					// tries children 4, 2, 1, 0.
					short selected = wrap[prev + 8];
					short count = wrap[node + 26];
					short viewHeight = wrap[node + 6];
					int max = Math.max(count - selected, selected);
					short top;
					// top and bottom start as the path child's y (offset 4) and y plus height
					// (offset 6).
					int bottom = (top = wrap[prev + 4]) + wrap[prev + 6];
					int first = selected;
					int last = selected;
					/* step alternates 1, -1, 2, -2, ... around the selected child */
					for (int step = 1; step <= max; step = -step + (step >>> 31)) {
						int childIndex;
						if ((childIndex = selected + step) >= 0 && childIndex < count) {
							int child = SpriteData2.getChild(wrap, node, childIndex);
							short childY = wrap[child + 4];
							if (step > 0) {
								short childHeight = wrap[child + 6];
								// A later child pushes bottom down only if the whole span still
								// fits; an earlier child pulls top up under the same test.
								if (childY + childHeight - top <= viewHeight) {
									last = childIndex;
									bottom = childY + childHeight;
								}
							} else if (bottom - childY <= viewHeight) {
								first = childIndex;
								top = childY;
							}
						}
					}
					// Offset 29 keeps the window's pixel span, then the first child index, the
					// visible count and the child count are stored.
					wrap[node + 29] = (short) (bottom - top);
					SpriteFields.setScrollOffset(wrap, node, first);
					SpriteFields.setVisibleCount(wrap, node, last - first + 1);
					SpriteFields.setTotalCount(wrap, node, count);
				}
				prev = node;
			}
		}
		updateTitles();
	}

	public static void updateTitles() {
		view.leftSoftKey = findLabel(0);
		view.rightSoftKey = findLabel(2);
	}

	/**
	 * Climbs from the focused node; the first node with a nonzero action at offset slot+19
	 * supplies the label item at offset slot+18, and null results when none does or nothing has
	 * focus.
	 */
	private static char[] findLabel(int slot) {
		int index = focusIndex;
		char[] title = null;
		short[] wrap = nodes;
		for (; index != -1; index = wrap[index + 7]) {
			short action;
			if ((action = wrap[index + (slot + 19)]) == -5
					&& (!SpriteFields.isScrollable(wrap, index) || wrap[index + 15] + wrap[index + 16] >= wrap[index + 17])) {
				action = 0;
			}
			if (action != 0) {
				title = (char[]) getItem(wrap[index + (slot + 18)]);
				break;
			}
		}
		return title;
	}

	public static int getFocusIndex() {
		return focusIndex;
	}

	public static int getState() {
		return state;
	}

	/**
	 * The caller's array is used as the tree itself and is written to by layout and focus.
	 */
	public static void loadNodes(short[] nodes) {
		unload();
		activate(31, nodes);
	}

	public static void loadResource(int id) {
		unload();
		short[] source;
		// The resource id is taken relative to Cutscenes.baseId.
		short[] copy = new short[(source = Cutscenes.data[id - Cutscenes.baseId]).length];
		short[] chosen;
		// Only id 4 gets a private copy; other ids hand the shared resource array to layout, which
		// writes into it.
		if (id != 4) {
			chosen = source;
		} else {
			System.arraycopy(source, 0, copy, 0, source.length);
			chosen = copy;
		}
		activate(id, chosen);
	}

	/**
	 * focusIndex is set directly, not through setFocus, so no focus callbacks fire for the new
	 * tree before it is measured and queued.
	 */
	private static void activate(int id, short[] wrap) {
		ScriptScreen.resetClockForState(id);
		nodes = wrap;
		state = id;
		layoutTree(wrap, 0);
		focusIndex = -1;
		measureNode(wrap, 0, view.width, view.height, view.height);
		renderer.queueAction(id, wrap);
	}

	public static void unload() {
		if (nodes != null) {
			// Focus is cleared while the old tree is still current; the fields are then reset
			// before the renderer gets the old state and array.
			setFocus(-1);
			int oldState = state;
			short[] wrap = nodes;
			state = 0;
			nodes = null;
			renderer.handleNavigation(oldState, wrap);
		}
	}

	/**
	 * Preorder walk; a container (type 2) keeps its child count at offset 26 and its child offsets
	 * from offset 30.
	 */
	private static void layoutTree(short[] nodes, int i) {
		renderer.updateRecord(nodes, i);
		if (SpriteFields.hasType(nodes, i, 2)) {
			int end = i + 30 + nodes[i + 26];
			i += 30;
			for (; i < end; i++) {
				layoutTree(nodes, nodes[i]);
			}
		}
	}

	private static void updateTree(short[] wrap, int i) {
		// A disabled node is skipped together with its whole subtree.
		if (SpriteFields.isEnabled(wrap, i)) {
			// Bit 4 of the flags at offset 2 marks nodes that animate each frame; lists (type 25)
			// also get their own update.
			if ((wrap[i + 2] & 4) != 0) {
				if (SpriteFields.hasType(wrap, i, 25)) {
					ListComponent.update(wrap, i);
				}
				ScriptScreen.animateNode(wrap, i);
			}
			if (SpriteFields.hasType(wrap, i, 2)) {
				int end = i + 30 + wrap[i + 26];
				i += 30;
				for (; i < end; i++) {
					updateTree(wrap, wrap[i]);
				}
			}
		}
	}

	/**
	 * Returns the node's height; wide serves as a minimum height for images and as a cap on
	 * containers, and max is the room left.
	 */
	public static int measureNode(short[] wrap, int index, int width, int wide, int max) {
		int result;
		switch (wrap[index]) {
			case 2: {
				if (layoutFlags != 0) {
					// A container with flag 0x20 loses the bar height for each bar; e.g. margin 16
					// and layoutFlags 1 turn max 320 into 304, and wide is cut to it.
					if ((wrap[index + 2] & 0x20) != 0) {
						int barHeight = margin;
						int topInset = 0;
						if ((layoutFlags & 1) != 0) {
							max -= barHeight;
						}
						if ((layoutFlags & 2) != 0) {
							topInset = barHeight;
							max -= barHeight;
						}
						SpriteFields.setTopInset(wrap, index, topInset);
						if (max < wide) {
							wide = max;
						}
					}
				}
				result = renderer.layoutNode(wrap, index, width, wide, max);
				// Offsets 27 and 28 get the first and last enabled child index; with no enabled
				// child they keep their old values.
				short count = wrap[index + 26];
				for (int c = 0; c < count; c++) {
					if (SpriteFields.isEnabled(wrap, SpriteData2.getChild(wrap, index, c))) {
						wrap[index + 27] = (short) c;
						break;
					}
				}
				for (int c = count - 1; c >= 0; c--) {
					if (SpriteFields.isEnabled(wrap, SpriteData2.getChild(wrap, index, c))) {
						wrap[index + 28] = (short) c;
						return result;
					}
				}
				return result;
			}
			case 3:
				result = Sprites.measure(wrap, index, width, wide, max);
				break;
			case 4: {
				ImageHolder holder;
				// A missing image counts as height 0, then the result is raised to at least wide.
				if ((result = (holder = ImageCache.getImage(wrap, index)) == null ? 0 : holder.image.getHeight()) < wide) {
					result = wide;
				}
				SpriteFields.setSize(wrap, index, width, result);
				break;
			}
			case 25:
				result = ListComponent.measure(wrap, index, width, wide, max);
				break;
			default:
				result = 0;
				break;
		}
		return result;
	}

	/**
	 * Passes a key press to the component at the given offset.
	 *
	 * @param wrap    component array
	 * @param i       offset of the component record
	 * @param key     key code
	 * @return true if the key was consumed
	 */
	public static boolean processKey(short[] wrap, int i, int key) {
		boolean consumed;
		// Only scrollable nodes take keys, and key 0 is ignored; a consumed key updates the
		// labels, since findLabel's scroll test depends on the scroll position.
		if (key != 0 && SpriteFields.isScrollable(wrap, i)) {
			switch (wrap[i]) {
				case 2:
					System.out.println("ContainterComponentAttributes");
					consumed = SpriteFields.scroll(wrap, i, key);
					break;
				case 3:
					consumed = Sprites.processKey(wrap, i, key);
					break;
				case 4:
					consumed = SpriteFields.scroll(wrap, i, key);
					break;
				default:
					consumed = false;
					break;
			}
			if (consumed) {
				updateTitles();
			}
		} else {
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Translates to the node's origin and clips to its size; the end restores both, so painting
	 * inside cannot leak past the node or shift its siblings.
	 */
	static void paintNode(short[] wrap, int i, Graphics g) {
		if (SpriteFields.isEnabled(wrap, i)) {
			short x = wrap[i + 3];
			short y = wrap[i + 4];
			g.translate(x, y);
			short w = wrap[i + 5];
			short h = wrap[i + 6];
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.clipRect(0, 0, w, h);
			short opcode;
			// Unless the opcode is interactive or 79, scroll marks are painted first at the node's
			// horizontal centre; those two opcodes get them after their content, with false as the
			// last argument.
			if (!ScriptScreen.isInteractiveOpcode(opcode = wrap[i + 1]) && !ScriptScreen.isOpcode79(opcode)) {
				g.translate(w / 2, 0);
				if (ScriptScreen.isSelectableOpcode(opcode)) {
					overlayRenderer.paintScrollBar(wrap, i, g);
				}
				if (SpriteFields.isScrollable(wrap, i)) {
					short offset = wrap[i + 15];
					short visible = wrap[i + 16];
					short total = wrap[i + 17];
					overlayRenderer.paintProgress(wrap, i, g, offset, visible, total, true);
				}
				g.translate(-w / 2, 0);
			}
			switch (wrap[i]) {
				case 2:
					SpriteData2.paintBackground(wrap, i, g, w, h);
					if (ScriptScreen.isOpcode79(opcode) && SpriteFields.isScrollable(wrap, i)) {
						g.translate(w / 2, 0);
						short offset = wrap[i + 15];
						short visible = wrap[i + 16];
						short total = wrap[i + 17];
						overlayRenderer.paintProgress(wrap, i, g, offset, visible, total, false);
						g.translate(-w / 2, 0);
					}
					break;
				case 3:
					Sprites.paint(wrap, i, g, w, h);
					if (ScriptScreen.isInteractiveOpcode(opcode) && SpriteFields.isScrollable(wrap, i)) {
						g.translate(w / 2, 0);
						short offset = wrap[i + 15];
						short visible = wrap[i + 16];
						short total = wrap[i + 17];
						overlayRenderer.paintProgress(wrap, i, g, offset, visible, total, false);
						g.translate(-w / 2, 0);
					}
					break;
				case 4:
					ImageCache.paint(wrap, i, g, w, h);
					break;
				case 25:
					ListComponent.paint(wrap, i, g, w, h);
					break;
				default:
					break;
			}
			// Restores the clip saved before clipRect, which can only shrink the clip.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.translate(-x, -y);
		}
	}

	public static Object getItem(int i) {
		// Index -1 stands for no item.
		return i == -1 ? null : items.elementAt(i);
	}

	/**
	 * With i = -1, a null object gives -1 and stores nothing, else the first null slot is reused
	 * or the table grows; e.g. [a, null, b] puts c at 1. With a given i the slot is overwritten,
	 * and storing null returns -1.
	 */
	public static short registerItem(Object obj, short i) {
		if (i == -1) {
			if (obj == null) {
				return -1;
			}
			short realIndex = (short) items.indexOf(null);
			if (realIndex == -1) {
				short size = (short) items.size();
				items.addElement(obj);
				return size;
			}
			i = realIndex;
		}
		items.setElementAt(obj, i);
		if (obj == null) {
			return -1;
		}
		return i;
	}

	static void initLayout() {
		// A new table drops every object, so item indices kept from before no longer resolve.
		items = new Vector();
		lastTitle = null;
		lastSubtitle = null;
		titleNodes = new short[30];
		Sprites.init(titleNodes, 0, 3, 0, 3);
		Sprites.setFont(titleNodes, 0, loader);
		subtitleNodes = new short[30];
		Sprites.init(subtitleNodes, 0, 3, 0, 3);
		Sprites.setFont(subtitleNodes, 0, loader);
		int height = view.height;
		int width = view.width;
		// Each label is half the screen wide and one margin high; with layoutFlags 1 on 240x320
		// and margin 16, the title sits at (109, 304) and the subtitle at (120, 304).
		int width_0 = view.width / 2;
		int halfDim = margin;
		int titleX = 0;
		int titleY = 0;
		int subX = 0;
		int subY = 0;
		if ((layoutFlags & 1) != 0) {
			if ((layoutFlags & 4) != 0) {
				subX = 0;
				subY = height - halfDim;
			} else if ((layoutFlags & 8) != 0) {
				titleX = width_0;
				titleY = height - halfDim;
			} else {
				titleX = (width >> 1) - 11;
				titleY = height - halfDim;
				subX = width_0;
				subY = height - halfDim;
			}
		}
		if ((layoutFlags & 2) != 0) {
			if ((layoutFlags & 4) != 0) {
				titleX = 0;
				titleY = 0;
			} else if ((layoutFlags & 8) != 0) {
				subX = width_0;
				subY = 0;
			} else {
				titleX = 0;
				titleY = 0;
				subX = width_0;
				subY = 0;
			}
		}
		SpriteFields.setViewport(titleNodes, titleX, titleY, width_0, halfDim);
		Sprites.setAlignment(titleNodes, 0, 6);
		SpriteFields.setViewport(subtitleNodes, subX, subY, width_0, halfDim);
		// The subtitle is aligned with flag 4 when at x 0 and with flag 8 otherwise.
		Sprites.setAlignment(subtitleNodes, 0, 2 | (subX == 0 ? 4 : 8));
	}

	/**
	 * Keys are tried in a fixed order, and the first one that is handled stops the rest: digits 0
	 * to 9 and keys 10 and 11 pass as is, then select becomes 16, left 12, right 14, up 13 and
	 * down 15.
	 */
	public static void update() {
		if (nodes != null) {
			int index = focusIndex;
			boolean unhandled = true;
			if (index != -1) {
				for (int key = 0; unhandled && key <= 9; key++) {
					if (view.isKeyPressed(key)) {
						unhandled = moveFocus(key);
					}
				}
				if (unhandled && view.isKeyPressed(10)) {
					unhandled = moveFocus(10);
				}
				if (unhandled && view.isKeyPressed(11)) {
					unhandled = moveFocus(11);
				}
				if (unhandled && view.anyInGroupActive(ActionGroupBase.KEYS_SELECT)) {
					unhandled = moveFocus(16);
				}
				if (unhandled && view.anyInGroupActive(ActionGroupBase.KEYS_LEFT)) {
					System.out.println("here Fire");
					unhandled = moveFocus(12);
				}
				if (unhandled && view.anyInGroupActive(ActionGroupBase.KEYS_RIGHT)) {
					unhandled = moveFocus(14);
				}
				if (unhandled && view.anyInGroupActive(ActionGroupBase.KEYS_UP)) {
					unhandled = moveFocus(13);
				}
				if (unhandled && view.anyInGroupActive(ActionGroupBase.KEYS_DOWN)) {
					unhandled = moveFocus(15);
				}
				// Select is tested again: if focus movement left it unhandled, it triggers the
				// node's left soft-key action.
				if (unhandled && view.anyInGroupActive(ActionGroupBase.KEYS_SELECT)) {
					System.out.println("postive");
					// In state 12 this returns before updateTree and refreshTitles run for this
					// frame.
					if (state == 12) {
						return;
					}
					unhandled = navigate(0);
				}
				if (unhandled && view.isKeyPressed(22)) {
					System.out.println("Negetive");
					unhandled = navigate(2);
				}
				if (unhandled && view.isKeyPressed(19)) {
					unhandled = moveFocus(17);
				}
				if (unhandled && view.isKeyPressed(21)) {
					System.out.println("POSITIVESOFT");
					boolean hasCatalog = AppHolder.midlet.getAppProperty("UNITYGAMECATALOGURL") != null;
					// && binds tighter than ||, so this means state 12, or state 19 with the
					// catalog enabled and the property set.
					if (state == 12 || state == 19 && catalogEnabled && hasCatalog) {
						navigate(0);
						return;
					}
					// Outside those states, key 21 on a focused list is handled as key 17.
					if (nodes[focusIndex] == 25) {
						moveFocus(17);
					}
				}
			}
		}
		// nodes is read again, since a navigation above can load another tree.
		if (nodes != null) {
			updateTree(nodes, 0);
		}
		refreshTitles();
	}

	/**
	 * Refresh the cached title text if the screen's labels changed.
	 * Called from update().
	 */
	public static void refreshTitles() {
		char[] title;
		if ((title = view.leftSoftKey) != lastTitle) {
			lastTitle = title;
			Sprites.setText(titleNodes, 0, new char[][]{title});
		}
		char[] subtitle;
		if ((subtitle = view.rightSoftKey) != lastSubtitle) {
			lastSubtitle = subtitle;
			Sprites.setText(subtitleNodes, 0, new char[][]{subtitle});
		}
	}

	/**
	 * Expects a focused node. In the catalog state, opening the URL or stopping the renderer does
	 * not end the method; the action walk below still runs.
	 */
	private static boolean navigate(int slot) {
		if (state == 19 && catalogEnabled) {
			boolean hasCatalog = AppHolder.midlet.getAppProperty("UNITYGAMECATALOGURL") != null;
			if (hasCatalog) {
				if (slot == 0) {
					AppHolder.openUrl(AppHolder.midlet.getAppProperty("UNITYGAMECATALOGURL"));
					renderer.stop();
				} else if (slot == 2) {
					renderer.stop();
				}
			}
		}
		short[] wrap = nodes;
		int index = focusIndex;
		boolean unhandled = true;
		do {
			short action;
			// Actions: -5 tries a scroll and goes up if not consumed, 0 goes up, -3 ends the walk
			// unhandled, -2 moves focus with key 16, -1 hands the node and its label to the
			// renderer, and a positive value loads that resource.
			switch (action = wrap[index + (slot + 19)]) {
				case -5:
					if (processKey(wrap, index, 1)) {
						updateTitles();
						unhandled = false;
						break;
					}
					// not consumed: continue with the next node
				case 0:
					index = wrap[index + 7];
					break;
				case -3:
					index = -1;
					break;
				case -2:
					unhandled = false;
					moveFocus(16);
					break;
				case -1:
					unhandled = false;
					renderer.handleSelection(wrap, index,
							slot == 0 ? (char[]) getItem(wrap[index + 18]) : (char[]) getItem(wrap[index + 20]));
					break;
				default:
					unhandled = false;
					loadResource(action);
					break;
			}
		} while (index != -1 && unhandled);
		return unhandled;
	}

	/**
	 * Climbs from the focused node until some node handles the key; prev holds the node the climb
	 * came from.
	 */
	public static boolean moveFocus(int key) {
		short[] wrap = nodes;
		int index = focusIndex;
		int prev = -1;
		boolean unhandled;
		do {
			int type = wrap[index];
			do {
				switch (type) {
					case 2: {
						boolean passOn;
						// Only up (13) and down (15) that the container passes on move focus or
						// scroll here; dir = key - 14 gives -1 or 1.
						if ((passOn = SpriteFields.moveFocus(wrap, index, key)) && (key == 15 || key == 13)) {
							int dir = key - 14;
							if (SpriteFields.isScrollMode(wrap, index)) {
								if (SpriteFields.isScrollable(wrap, index)) {
									short offset = wrap[index + 15];
									short visible = wrap[index + 16];
									short firstVisible = wrap[index + 27];
									short lastVisible = wrap[index + 28];
									// A page scroll happens only if the moved window stays within
									// the enabled children range stored at 27 and 28.
									if (offset + dir >= 0 && offset + dir + visible <= lastVisible - firstVisible + 1) {
										int start = offset + firstVisible;
										int span = 0;
										short viewHeight = wrap[index + 6];
										int count;
										if (dir == 1) {
											// Down: find the next enabled child after the window,
											// then walk back while the span fits; e.g. view 100
											// with children 40 tall at 0, 40, 80 and 120 gives
											// start 1, count 2 and span 80.
											int end = start + visible - 1;
											int child;
											do {
												end++;
											} while (!SpriteFields.isEnabled(wrap, child = SpriteData2.getChild(wrap, index, end)));
											int bottom = wrap[child + 4] + wrap[child + 6];
											int c = end;
											while (true) {
												int other = SpriteData2.getChild(wrap, index, c);
												short otherY = wrap[other + 4];
												if (bottom - otherY > viewHeight) {
													start = c + 1;
													count = end - start + 1;
													break;
												}
												span = bottom - otherY;
												c--;
											}
										} else {
											int child;
											do {
												// Up: step back to the previous enabled child, then
												// walk forward while the span fits; count is the
												// number of children that fit.
												start--;
											} while (!SpriteFields.isEnabled(wrap, child = SpriteData2.getChild(wrap, index, start)));
											short top = wrap[child + 4];
											int c = start;
											while (true) {
												int other = SpriteData2.getChild(wrap, index, c);
												int bottom;
												if ((bottom = wrap[other + 4] + wrap[other + 6]) - top > viewHeight) {
													count = c - start;
													break;
												}
												span = bottom - top;
												c++;
											}
										}
										wrap[index + 29] = (short) span;
										SpriteFields.setScrollOffset(wrap, index, start - firstVisible);
										SpriteFields.setVisibleCount(wrap, index, count);
										passOn = false;
									}
								}
							} else {
								int target;
								// Looks for the next focusable child from the path child in
								// direction dir; with flag 0x40 a miss retries from -1, so focus
								// wraps around.
								if ((target = SpriteFields.findFocusIn(wrap, index, wrap[prev + 8], dir, 9)) == -1
										&& (wrap[index + 2] & 0x40) != 0) {
									target = SpriteFields.findFocusIn(wrap, index, -1, dir, 9);
								}
								if (target != -1) {
									setFocus(target);
									passOn = false;
								}
							}
						}
						unhandled = passOn;
						break;
					}
					case 3:
						unhandled = Sprites.moveFocus(wrap, index, key);
						break;
					case 4:
						unhandled = SpriteFields.moveFocus(wrap, index, key);
						break;
					case 25:
						unhandled = ListComponent.moveFocus(wrap, index, key);
						break;
					default:
						unhandled = false;
						break;
				}
			} while ((type >>>= 3) != 0 && unhandled);
			prev = index;
			index = wrap[index + 7];
		} while (unhandled && index != -1);
		return unhandled;
	}

	private static void drawExitScreen(Graphics g) {
		try {
			// The image is loaded once and cached; a load failure only prints the stack trace.
			if (exitImage == null) {
				exitImage = Image.createImage("/exit.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.drawImage(exitImage, GameCanvasScreen.screenWidth >>> 1, GameCanvasScreen.screenHeight >>> 1, 3);
		g.setColor(16777215);
		String text = new String(LangText.getText(65626));
		// The text is cut at fixed positions 0 to 6, 7 to 13 and 13 to the end (index 6 is
		// dropped), so it needs at least 13 characters; anchor 65 is HCENTER | BASELINE.
		g.drawString(text.substring(0, 6), GameCanvasScreen.screenWidth >>> 1,
				(GameCanvasScreen.screenHeight >>> 1) - 30, 65);
		g.drawString(text.substring(7, 13), GameCanvasScreen.screenWidth >>> 1,
				GameCanvasScreen.screenHeight >>> 1, 65);
		g.drawString(text.substring(13, text.length()), GameCanvasScreen.screenWidth >>> 1,
				(GameCanvasScreen.screenHeight >>> 1) + 30, 65);
		// Texts 27 and 28 go at the bottom-left (LEFT | BOTTOM) and bottom-right (RIGHT | BOTTOM)
		// corners.
		g.drawString(new String(LangText.getText(27)), 0,
				GameCanvasScreen.screenHeight, 36);
		g.drawString(new String(LangText.getText(28)),
				GameCanvasScreen.screenWidth,
				GameCanvasScreen.screenHeight, 40);
	}

	public static void paint(Graphics g) {
		// State 12, and state 19 with the catalog on, draw the exit screen in place of the tree.
		if (state == 12) {
			drawExitScreen(g);
			return;
		}
		boolean hasCatalog = AppHolder.midlet.getAppProperty("UNITYGAMECATALOGURL") != null;
		if (state == 19 && catalogEnabled && hasCatalog) {
			drawExitScreen(g);
			return;
		}
		// Expects a loaded tree.
		paintNode(nodes, 0, g);
		paintTitles(g);
	}

	public static void paintTitles(Graphics g) {
		if (lastTitle != null) {
			paintTextBlock(g, titleNodes);
		}
		if (lastSubtitle != null) {
			paintTextBlock(g, subtitleNodes);
		}
	}

	private static void paintTextBlock(Graphics g, short[] spr) {
		short x = spr[3];
		// Labels are drawn 14 pixels above their stored y; inLabel uses the same offset.
		int y = spr[4] - 14;
		// State 4 draws no labels at all.
		if (state == 4) {
			return;
		}
		g.translate(x, y);
		Sprites.paint(spr, 0, g, spr[5], spr[6]);
		g.translate(-x, -y);
	}

	/**
	 * A tap on a soft-key label, where the labels are painted over a screen that is not a menu
	 * tree (play, results, the map), leaves its slot (0 left, 2 right) as the pending key.
	 */
	public static void tapLabel(int x, int y) {
		int screenState = view.peekState();
		// If both label areas contain the point, the left label wins.
		if (screenState == 7 || screenState >= 11 && screenState <= 13) {
			if (lastTitle != null && inLabel(titleNodes, x, y)) {
				pendingKey = 0;
			} else if (lastSubtitle != null && inLabel(subtitleNodes, x, y)) {
				pendingKey = 2;
			}
		}
	}

	private static boolean inLabel(short[] spr, int x, int y) {
		// The label is painted 14 pixels above its stored y, as in paintTextBlock.
		int top = spr[4] - 14;
		// The test is half-open; e.g. x 120 and width 120 cover x 120 to 239.
		return x >= spr[3] && x < spr[3] + spr[5] && y >= top && y < top + spr[6];
	}

	/**
	 * Returns the pending key code and clears it.
	 */
	public static int takePendingKey() {
		// Returns -1 when nothing is pending.
		int k = pendingKey;
		pendingKey = -1;
		return k;
	}

	/**
	 * Clears the pending key only if it equals k.  Returns true if it matched.
	 */
	public static boolean consumeKey(int k) {
		int p = pendingKey;
		// Passing -1 with nothing pending also returns true.
		if (k == p)
			pendingKey = -1;
		return k == p;
	}
}

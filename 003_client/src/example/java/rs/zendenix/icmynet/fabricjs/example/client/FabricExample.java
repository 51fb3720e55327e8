/*
 * Builds a 600 by 300 canvas in the "drawing" element and draws onto its first and last layers. It
 * changes the scene once before a single renderAll, then hooks four listeners on the selectable
 * red rectangle. Every listener goes through report, which counts events by name in the shared map
 * and rewrites the "events" element, so the page shows a running tally such as "click (2)".
 */
package rs.zendenix.icmynet.fabricjs.example.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.LinkedHashMap;
import java.util.Map;

import rs.zendenix.icmynet.fabricjs.client.events.FabricEvent;
import rs.zendenix.icmynet.fabricjs.client.events.FabricEventType;
import rs.zendenix.icmynet.fabricjs.client.events.FabricHandler;
import rs.zendenix.icmynet.fabricjs.client.graphics.Canvas;
import rs.zendenix.icmynet.fabricjs.client.graphics.Layer;
import rs.zendenix.icmynet.fabricjs.client.graphics.Line;
import rs.zendenix.icmynet.fabricjs.client.graphics.Path;
import rs.zendenix.icmynet.fabricjs.client.graphics.Rectangle;
import rs.zendenix.icmynet.fabricjs.client.graphics.Text;
import rs.zendenix.icmynet.fabricjs.client.util.ColorConverter;

/**
 * Draws on two layers of a Canvas (a third one is removed again), moves the text, removes a
 * rectangle and lists the events of the red rectangle, which can be dragged.
 */
public class FabricExample implements EntryPoint {

	/**
	 * Maps each event name to the times it was seen; LinkedHashMap keeps names in the order they
	 * first occurred, which is the order report lists them in.
	 */
	private final Map<String, Integer> events = new LinkedHashMap<String, Integer>();

	@Override
	public void onModuleLoad() {
		Canvas canvas = new Canvas(600, 300);
		RootPanel.get("drawing").add(canvas);
		Layer back = canvas.createLayer();
		Layer scratch = canvas.createLayer();
		Layer front = canvas.createLayer();
		canvas.setSize(600, 300);
		// The middle layer is dropped only after front exists, so back and front keep the layers
		// they were given.
		canvas.removeLayer(scratch);

		back.add(new Line(20, 260, 580, 260).setStrokeWidth(2));
		back.add(new Path().moveTo(40, 220).lineTo(140, 120).lineTo(240, 220).close().setStrokeWidth(3));
		Text text = new Text(20, 20, "fabric.js 1.7.22");
		back.add(text);
		// Anonymous subclass whose instance initializer runs during construction and turns on the
		// "selectable" attribute, which lets this rectangle be dragged.
		Rectangle rectangle = new Rectangle(320, 100, 120, 80) {
			{
				setAttribute("selectable", true);
			}
		};
		rectangle.setFillColor(ColorConverter.nameToHex("red"));
		Rectangle removed = new Rectangle(480, 100, 80, 80);
		removed.setFillColor(ColorConverter.nameToHex("blue"));
		front.add(rectangle);
		front.add(removed);

		// The text move and the blue rectangle's removal both come before renderAll, so the one
		// render shows the text at 300,20 and no blue rectangle.
		text.setLeft(300).setTop(20);
		front.remove(removed);
		canvas.renderAll();

		rectangle.on(FabricEventType.MOUSE_DOWN, new FabricHandler() {
			@Override
			public void handle(FabricEvent event) {
				report("mouse:down at " + event.getClientX() + "," + event.getClientY());
			}
		});
		rectangle.click(new FabricHandler() {
			@Override
			public void handle(FabricEvent event) {
				report("click");
			}
		});
		rectangle.on(FabricEventType.OBJECT_MOVING, new FabricHandler() {
			@Override
			public void handle(FabricEvent event) {
				report("object:moving");
			}
		});
		rectangle.on(FabricEventType.OBJECT_MODIFIED, new FabricHandler() {
			@Override
			public void handle(FabricEvent event) {
				report("object:modified");
			}
		});
	}

	/**
	 * Adds one to the count for this name, starting at 1 when it is new. It then rebuilds the
	 * whole listing, one "name (count)" line per entry, and replaces the element's text with it.
	 */
	private void report(String event) {
		Integer times = events.get(event);
		events.put(event, times == null ? 1 : times + 1);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Integer> e : events.entrySet()) {
			text.append(e.getKey()).append(" (").append(e.getValue()).append(")\n");
		}
		RootPanel.get("events").getElement().setInnerText(text.toString());
	}
}

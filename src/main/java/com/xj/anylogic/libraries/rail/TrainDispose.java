/*
 * Rail block that accepts trains on port in and removes them, tallying arrivals. A DisposeSink
 * built in instantiateBaseStructure_xjal does the removal: create() maps in onto the sink's input
 * and calls back the onEnter hook. The sink's input count drives count(), the icon's counter text
 * and the oval's fill. The calls must run in order: constructor (shapes and port),
 * instantiateBaseStructure_xjal (sink), create(), start(). create(), start(), onDestroy() and
 * count() all dereference sink. Most remaining members serve icon shapes 2–11 and persistent
 * shapes 12–17 through id switches.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.engine.Port;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeGroup;
import com.xj.anylogic.engine.presentation.ShapeRoundedRectangle;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;
import com.xj.anylogic.engine.presentation.UtilitiesColor;
import com.xj.anylogic.libraries.processmodeling.Sink;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * T is the train agent type handed to onEnter; the sink's agents are cast to it.
 */
public class TrainDispose<T extends Agent> extends RailBlock_xjal {
	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 756606093571234838L;

	@AnyLogicInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif", 1, 16);
	/**
	 * Packed ARGB colour with its alpha honoured (second argument true); it is the second colour
	 * passed to bodyRect in createShapes.
	 */
	private static Color shadowColor = new Color(1845483264, true);

	/**
	 * The icon shape ids 2–11: the getShape* switches and iconGroup.initialize_xjal use the
	 * literal numbers, not these fields, so a change here must be mirrored there by hand.
	 */
	private static int shapeOval = 2;
	private static int shapeTextInCount = 3;
	private static int shapeLine1 = 4;
	private static int shapeLine2 = 5;
	private static int shapeClickArea = 6;
	private static int shapeLine4 = 7;
	private static int shapeLine5 = 8;
	private static int shapeLine7 = 9;
	private static int shapeLine8 = 10;
	private static int shapeLine10 = 11;
	@AnyLogicInternalCodegenAPI
	private static int persistentRectId = 12;
	@AnyLogicInternalCodegenAPI
	private static int persistentBodyId = 13;
	@AnyLogicInternalCodegenAPI
	private static int persistentTitleId = 14;
	@AnyLogicInternalCodegenAPI
	private static int persistentGroupId = 15;
	@AnyLogicInternalCodegenAPI
	private static int persistentParamLabelId = 16;
	@AnyLogicInternalCodegenAPI
	private static int persistentFuncLabelId = 17;
	@AnyLogicInternalCodegenAPI
	private static int persistentSpareId = 18;

	@AnyLogicInternalCodegenAPI
	private static short flags = 0;
	@AnyLogicInternalCodegenAPI
	private static Font smallFont = new Font("SansSerif", 0, 8);
	@AnyLogicInternalCodegenAPI
	private static Font boldFont = new Font("SansSerif", 1, 14);
	/**
	 * Same Font object as labelFont, so both labels render in bold 16-point SansSerif.
	 */
	@AnyLogicInternalCodegenAPI
	private static Font titleFont = labelFont;
	/**
	 * Set only in instantiateBaseStructure_xjal; create, start, onDestroy, count and
	 * getEmbeddedObjects dereference it.
	 */
	public Sink<T> sink;
	private ShapeRoundedRectangle headerRect;
	private ShapeRoundedRectangle bodyRect;
	private ShapeText titleText;
	private ShapeGroup shapeGroup;
	private ShapeText parametersLabel;
	private ShapeText functionsLabel;

	/**
	 * External entry point; create() maps it onto sink.in, so every train arriving here goes
	 * straight into the sink.
	 */
	public Port<Object, Object> in;

	/**
	 * Shapes and the port are built first, because create() groups those shapes and maps the port.
	 * The base structure is instantiated here only when isTopLevelClass_xjal reports TrainDispose
	 * as the top-level class.
	 */
	public TrainDispose(Engine engine, Agent owner, AgentList<? extends TrainDispose> population) {
		super(engine, owner, population);

		createShapes();
		in = new Port(this);

		if (isTopLevelClass_xjal(TrainDispose.class)) {
			instantiateBaseStructure_xjal();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	private static void setupLabels() {
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Runs after the superclass structure exists; the sink gets this block as both its
		// callback owner and its owning agent.
		sink = createSink();
	}

	private Sink<T> createSink() {
		return new DisposeSink(this, getEngine(), this, null);
	}

	/**
	 * Builds shapes and port but not the sink, so instantiateBaseStructure_xjal must run before
	 * create(), start() or count().
	 */
	public TrainDispose() {
		createShapes();
		in = new Port(this);
	}

	/**
	 * Hook called by DisposeSink for each arriving train, after the moving check and before any
	 * car is removed. It does nothing here; subclasses override it to react to the full train.
	 */
	public void onEnter(T train) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@AnyLogicInternalCodegenAPI
	private static void setupStatics() {
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void create() {
		super.create();

		// The group needs this agent and the shapes from createShapes; it sits at (450, -140) and
		// is hidden like its three members.
		shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0D, -140.0D, 0.0D, 0.0D, new Object[]{headerRect, bodyRect, titleText});
		shapeGroup.setVisible(false);
		// persistent presentation shapes, then the icon shapes by id
		presentationGroup.initialize_xjal(false, false, new Object[]{shapeGroup, parametersLabel, functionsLabel});
		// Ids 2–11 are the icon shapes whose look is answered by the getShape* switches below.
		iconGroup.initialize_xjal(true, true, new Object[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11});
		// The sink is created before in is mapped to its input. onCreate runs only for a top-level
		// TrainDispose, after initial conditions are set.
		sink.create();
		in.map((Port) sink.in);

		setupInitialConditions_xjal(TrainDispose.class);
		if (isTopLevelClass_xjal(TrainDispose.class))
			onCreate();
	}

	private static void createSinkInstance(Sink s) {
		s.create();
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void start() {
		super.start();
		// The sink starts after this block's own start; onStartup follows only for a top-level
		// TrainDispose.
		sink.start();
		if (isTopLevelClass_xjal(TrainDispose.class)) {
			onStartup();
		}
	}

	/**
	 * Same removal sequence as DisposeSink.onEnter, but errors go to this block directly. A moving
	 * train is highlighted and reported. onEnter sees the full train. Then each first car is
	 * decoupled at both ends, disposed and deleted until the train is empty.
	 */
	private void removeTrain(T train) {
		RailCarExtension carExt;
		TrainExtension trainExt = TrainExtensions.getTrainExtension(train);
		if (trainExt.isMoving()) {
			trainExt.highlight(true);
			error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
		}
		onEnter(train);
		while (!trainExt.isEmpty()) {
			Agent car = trainExt.removeFirstCar();
			carExt = CarExtensions.getExtension(car);
			if (carExt.getCoupledCar(true) != null)
				carExt.decoupleAt(true);
			if (carExt.getCoupledCar(false) != null)
				carExt.decoupleAt(false);
			carExt.dispose();
			car.deleteSelf();
		}
	}

	@Override
	public String toString() {
		// With count() at 3, the second line reads "Trains exited: 3", after the full name and ":
		// TrainDispose" line.
		StringBuffer b = new StringBuffer();
		b.append(getFullName());
		b.append(": TrainDispose\n");
		b.append("Trains exited: ");
		b.append(count());
		return b.toString();
	}

	public long count() {
		// Counts what sink.in has recorded; since in is mapped to that port, this is the number of
		// trains that reached the block.
		return sink.in.count();
	}

	/**
	 * Identical to removeTrain: moving-train check, onEnter hook, then every car decoupled,
	 * disposed and deleted in front-to-back order.
	 */
	private void removeTrainAgent(T train) {
		RailCarExtension carExt;
		TrainExtension trainExt = TrainExtensions.getTrainExtension(train);
		if (trainExt.isMoving()) {
			trainExt.highlight(true);
			error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
		}
		onEnter(train);
		while (!trainExt.isEmpty()) {
			Agent car = trainExt.removeFirstCar();
			carExt = CarExtensions.getExtension(car);
			if (carExt.getCoupledCar(true) != null)
				carExt.decoupleAt(true);
			if (carExt.getCoupledCar(false) != null)
				carExt.decoupleAt(false);
			carExt.dispose();
			car.deleteSelf();
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Tears down the port first, then the sink, then the block itself.
		in.onDestroy();
		sink.onDestroy();
		super.onDestroy();
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onShapeClick(int id, int mouseButton, double x, double y) {
		// Only the click area (id 6) consumes the click; every other id defers to the superclass.
		switch (id) {
			case 6:
				return true;
		}
		return super.onShapeClick(id, mouseButton, x, y);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape(int id) {
		switch (id) {
			case 2:
				return "oval";
			case 3:
				return "textInCount";
			case 4:
				return "line1";
			case 5:
				return "line2";
			case 6:
				return "clickSensitiveArea";
			case 7:
				return "line4";
			case 8:
				return "line5";
			case 9:
				return "line7";
			case 10:
				return "line8";
			case 11:
				return "line10";
		}
		return super.getNameOfShape(id);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int id) {
		switch (id) {
			case 2:
				return SHAPE_OVAL;
			case 3:
				return SHAPE_TEXT;
			case 4:
				return SHAPE_LINE;
			case 5:
				return SHAPE_LINE;
			case 6:
				return SHAPE_ROUNDED_RECTANGLE;
			case 7:
				return SHAPE_LINE;
			case 8:
				return SHAPE_LINE;
			case 9:
				return SHAPE_LINE;
			case 10:
				return SHAPE_LINE;
			case 11:
				return SHAPE_LINE;
		}
		return super.getShapeType(id);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeX(int id, int type) {
		// The click area at (205, -265), 40 wide and 30 high, spans x 205–245 and y -265 to -235,
		// so it encloses the oval at (225, -250) and all the lines.
		switch (id) {
			case 2:
				return 225.0D;
			case 3:
				return 236.0D;
			case 4:
				return 222.0D;
			case 5:
				return 222.0D;
			case 6:
				return 205.0D;
			case 7:
				return 206.0D;
			case 8:
				return 206.0D;
			case 9:
				return 207.0D;
			case 10:
				return 210.0D;
			case 11:
				return 213.0D;
		}
		return super.getShapeX(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeY(int id, int type) {
		switch (id) {
			case 2:
				return -250.0D;
			case 3:
				return -254.0D;
			case 4:
				return -253.0D;
			case 5:
				return -247.0D;
			case 6:
				return -265.0D;
			case 7:
				return -252.0D;
			case 8:
				return -248.0D;
			case 9:
				return -253.0D;
			case 10:
				return -253.0D;
			case 11:
				return -253.0D;
		}
		return super.getShapeY(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int id, int type) {
		switch (id) {
			case 2:
				return UtilitiesColor.maroon;
			case 4:
				return UtilitiesColor.maroon;
			case 5:
				return UtilitiesColor.maroon;
			case 6:
				// The click area's outline is red only while highlighted; otherwise null gives it
				// no outline colour.
				return highlighted ? UtilitiesColor.red : null;
			case 7:
				return UtilitiesColor.maroon;
			case 8:
				return UtilitiesColor.maroon;
			case 9:
				return UtilitiesColor.maroon;
			case 10:
				return UtilitiesColor.maroon;
			case 11:
				return UtilitiesColor.maroon;
		}
		return super.getShapeLineColor(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int id, int type) {
		switch (id) {
			case 2:
				// The oval stays white while count() is 0 and turns gold once the first train has
				// arrived.
				return (count() > 0L) ? UtilitiesColor.gold : UtilitiesColor.white;
			case 3:
				return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int id, int type) {
		switch (id) {
			case 2:
				return LINE_STYLE_SOLID;
			case 4:
				return LINE_STYLE_SOLID;
			case 5:
				return LINE_STYLE_SOLID;
			case 6:
				return LINE_STYLE_SOLID;
			case 7:
				return LINE_STYLE_SOLID;
			case 8:
				return LINE_STYLE_SOLID;
			case 9:
				return LINE_STYLE_SOLID;
			case 10:
				return LINE_STYLE_SOLID;
			case 11:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int id, int type) {
		switch (id) {
			case 6:
				return 2.0D;
		}
		return super.getShapeLineWidth(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDx(int id, int type) {
		switch (id) {
			case 4:
				return 6.0D;
			case 5:
				return 6.0D;
			case 7:
				return 8.0D;
			case 8:
				return 8.0D;
			case 9:
				return 0.0D;
			case 10:
				return 0.0D;
			case 11:
				return 0.0D;
		}
		return super.getShapeLineDx(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeLineDy(int id, int type) {
		switch (id) {
			case 4:
				return 6.0D;
			case 5:
				return -6.0D;
			case 7:
				return 0.0D;
			case 8:
				return 0.0D;
			case 9:
				return 6.0D;
			case 10:
				return 6.0D;
			case 11:
				return 6.0D;
		}
		return super.getShapeLineDy(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeWidth(int id, int type) {
		switch (id) {
			case 2:
				return 16.0D;
			case 6:
				return 40.0D;
		}
		return super.getShapeWidth(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeHeight(int id, int type) {
		switch (id) {
			case 2:
				return 16.0D;
			case 6:
				return 30.0D;
		}
		return super.getShapeHeight(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int id, int type) {
		switch (id) {
			case 2:
				return 8.0D;
			case 6:
				return 5.0D;
		}
		return super.getShapeRadiusX(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int id, int type) {
		switch (id) {
			case 2:
				// Y radius follows X radius (8), so the 16×16 oval stays a circle.
				return getShapeRadiusX(id, type);
			case 6:
				return 5.0D;
		}
		return super.getShapeRadiusY(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Object getShapeText(int id, int type) {
		switch (id) {
			case 3:
				// The counter text next to the oval is the formatted arrival count, refreshed from
				// count() on each query.
				return format(count());
		}
		return super.getShapeText(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Font getShapeFont(int id, int type) {
		switch (id) {
			case 3:
				return smallFont;
		}
		return super.getShapeFont(id, type);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int id, int type) {
		switch (id) {
			case 3:
				return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(id, type);
	}

	@AnyLogicInternalCodegenAPI
	private void createShapes() {
		// The header, body and title are created hidden. The two labels stay as constructed; all
		// five are later returned by getPersistentShape.
		headerRect = new ShapeRoundedRectangle(true, -350.0D, -190.0D, 0.0D, null, UtilitiesColor.maroon, 250.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID);
		headerRect.setVisible(false);
		bodyRect = new ShapeRoundedRectangle(true, -350.0D, -190.0D, 0.0D, UtilitiesColor.black, shadowColor, 250.0D, 230.0D, 10.0D, 1.0D, LINE_STYLE_SOLID);
		bodyRect.setVisible(false);
		titleText = new ShapeText(SHAPE_DRAW_2D, true, -340.0D, -184.0D, 0.0D, 0.0D, UtilitiesColor.white, "Flowchart", boldFont, ALIGNMENT_LEFT);
		titleText.setVisible(false);
		parametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Parameters", labelFont, ALIGNMENT_LEFT);
		functionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Functions", titleFont, ALIGNMENT_LEFT);
	}

	@AnyLogicInternalCodegenAPI
	private void createShapeGroup() {
		// Builds the same hidden group that create() builds inline.
		shapeGroup = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0D, -140.0D, 0.0D, 0.0D, new Object[]{headerRect, bodyRect, titleText});
		shapeGroup.setVisible(false);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public Object getPersistentShape(int persistentId) {
		// Ids without a case here fall through to the superclass.
		switch (persistentId) {
			case 12:
				return headerRect;
			case 13:
				return bodyRect;
			case 14:
				return titleText;
			case 15:
				return shapeGroup;
			case 16:
				return parametersLabel;
			case 17:
				return functionsLabel;
		}
		return super.getPersistentShape(persistentId);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
		// A null shape has no name. Each check matches the shape against one field and returns
		// that field's name. An exception during matching gives null, and an unmatched shape is
		// left to the superclass.
		if (shape == null)
			return null;
		try {
			String _name;
			if ((_name = checkNameOfShape_xjal(shape, headerRect, "roundRectangle1")) != null)
				return _name;
			if ((_name = checkNameOfShape_xjal(shape, bodyRect, "roundRectangle")) != null)
				return _name;
			if ((_name = checkNameOfShape_xjal(shape, titleText, "text16")) != null)
				return _name;
			if ((_name = checkNameOfShape_xjal(shape, shapeGroup, "group10")) != null)
				return _name;
			if ((_name = checkNameOfShape_xjal(shape, parametersLabel, "ParametersLabel")) != null)
				return _name;
			if ((_name = checkNameOfShape_xjal(shape, functionsLabel, "FunctionsLabel")) != null)
				return _name;
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@AnyLogicInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean traced, boolean processed) {
		// The in port is drawn unless the call is both traced and processed; inspectPortAt uses
		// the same condition.
		if (!processed || !traced) {
			drawPort(panel, g, 200, -250, -10, -20, null, in);
		}
	}

	@AnyLogicInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean traced) {
		if (!traced) {
			drawParameter(panel, g, 100, 100, 15, 0, "onEnter", null, 4096);
		}
	}

	@AnyLogicInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean traced) {
		if (!traced) {
			drawFunction(panel, g, 400, 100, 10, 0, "count");
		}
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean traced, boolean processed) {
		// The superclass is always told processed is true, while this block's port drawing uses
		// the caller's own flag.
		super.drawModelElements(panel, g, traced, true);
		drawPorts(panel, g, traced, processed);
		drawParameters(panel, g, traced);
		drawFunctions(panel, g, traced);
	}

	@AnyLogicInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double panelX, double panelY, boolean traced, boolean processed) {
		// The hit test is at (200, -250), the point where drawPorts draws the port, so clicking it
		// opens an inspect for "in".
		if (processed && traced)
			return false;
		if (modelElementContains(panelX, panelY, 200.0D, -250.0D)) {
			panel.addInspect(200.0D, -250.0D, this, "in");
			return true;
		}
		return false;
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double panelX, double panelY, int mouseButton, boolean traced, boolean processed) {
		if (inspectPortAt(panel, panelX, panelY, traced, processed))
			return true;
		// Like drawModelElements, the superclass is passed processed as true.
		return super.onClickModelAt(panel, panelX, panelY, mouseButton, traced, true);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if (port == in) {
			return "in";
		}
		return super.getNameOf(port);
	}

	@AnyLogicInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	public String getNameOf(Agent agent) {
		// The embedded sink is reported as "sink"; any other agent is named by the superclass.
		if (agent == sink) {
			return "sink";
		}
		return super.getNameOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> agentSet) {
		return super.getNameOf(agentSet);
	}

	@AnyLogicInternalCodegenAPI
	private static void setupShapeTypes() {
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass may return null, in which case a new list is created. The sink is then
		// appended to whichever list results.
		List children = super.getEmbeddedObjects();
		if (children == null) {
			children = new LinkedList();
		}
		children.add(sink);
		return children;
	}

	@Override
	public AgentList<? extends TrainDispose> getPopulation() {
		// Unchecked narrowing cast; it holds only if the population really contains TrainDispose
		// agents.
		return (AgentList<? extends TrainDispose>) super.getPopulation();
	}

	@Override
	public List<? extends TrainDispose> agentsInRange(double distance) {
		return (List<? extends TrainDispose>) super.agentsInRange(distance);
	}

}

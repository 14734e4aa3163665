// Part of a stand-in for the host engine: the agent base with its lifecycle, owner, population,
// clock access and extensions. Presentation hooks answer neutral values; there is no renderer.
package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Agent extends Utilities implements Presentable {
	private Engine engine;
	private Agent owner;
	private AgentList<? extends Agent> population;
	private boolean parametersAreSet;
	private boolean destroyed;
	private final Map<Class<?>, AgentExtension> extensions = new HashMap<>();
	final Position position = new Position();

	public final ShapeTopLevelPresentationGroup presentationGroup = new ShapeTopLevelPresentationGroup(this, false, 0, 0, 0, 0, new Object[0]);
	public final ShapeTopLevelPresentationGroup iconGroup = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);

	/** A bare agent: it gets its engine and owner from createAndStart or goToPopulation. */
	public Agent() {
	}

	public Agent(Engine engine, Agent owner, AgentList<? extends Agent> population) {
		this.engine = engine;
		this.owner = owner;
		this.population = population;
	}

	public Engine getEngine() {
		return engine;
	}

	public Agent getOwner() {
		return owner;
	}

	public AgentList<? extends Agent> getPopulation() {
		return population;
	}

	// ---- parameters and lifecycle ----

	public void markParametersAreSet() {
		parametersAreSet = true;
	}

	public void setParametersToDefaultValues() {
	}

	public boolean setParameter(String name, Object value, boolean callSetter) {
		return false;
	}

	public void onChange() {
	}

	/** Applies the parameter defaults once, unless markParametersAreSet() was called. */
	public void create() {
		if (!parametersAreSet) {
			parametersAreSet = true;
			setParametersToDefaultValues();
		}
	}

	public void start() {
	}

	public void onCreate() {
	}

	public void onStartup() {
	}

	public void onDestroy() {
	}

	public void createAndStart(Agent owner) {
		this.owner = owner;
		this.engine = owner.getEngine();
		create();
		start();
	}

	@SuppressWarnings("unchecked")
	public void goToPopulation(AgentList<?> population) {
		leavePopulation();
		((AgentList<Agent>) population)._add(this);
		this.population = (AgentList<? extends Agent>) population;
		owner = population.getOwner();
		if (owner != null)
			engine = owner.getEngine();
		create();
		start();
	}

	/** Leaves the population, marks the agent destroyed and calls onDestroy() (once). */
	public void deleteSelf() {
		if (destroyed)
			return;
		leavePopulation();
		destroyed = true;
		onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void leavePopulation() {
		if (population != null)
			((AgentList<Agent>) population)._remove(this);
		population = null;
	}

	public void setDestroyed() {
		destroyed = true;
	}

	// ---- generated-code hooks ----

	/** True when c is this agent's class, an anonymous subclass counting as its superclass. */
	public boolean isTopLevelClass_xjal(Class<?> c) {
		return namedClass(getClass()) == c;
	}

	private static Class<?> namedClass(Class<?> c) {
		while (c.isAnonymousClass())
			c = c.getSuperclass();
		return c;
	}

	public void instantiateBaseStructure_xjal() {
	}

	public void setupInitialConditions_xjal(Class<?> c) {
	}

	public void setupPlainVariables_xjal() {
	}

	public void onOwnerChanged_xjal() {
	}

	public List<Object> getEmbeddedObjects() {
		return null;
	}

	/**
	 * Always empty in this stub, whereas AnyLogic returns the agents within the distance.
	 */
	public List<? extends Agent> agentsInRange(double distance) {
		return Collections.emptyList();
	}

	// ---- names ----

	public String getNameOf(Agent agent) {
		return null;
	}

	public String getNameOf(AgentList<?> population) {
		return null;
	}

	public String getNameOf(Port<?, ?> port) {
		return null;
	}

	/** Owner's full name + "." + the name the owner gives this agent (or its class name). */
	public String getFullName() {
		String own = namedClass(getClass()).getSimpleName();
		if (owner == null)
			return own;
		String name = owner.getNameOf(this);
		return owner.getFullName() + "." + (name != null ? name : own);
	}

	// ---- time and errors ----

	public double time() {
		return engine.time();
	}

	/**
	 * Fixed at 1 here, so model time is in seconds; in AnyLogic second() and minute() depend on
	 * the model's time unit.
	 */
	public double second() {
		return 1;
	}

	public double minute() {
		return 60;
	}

	/** Reports a fatal model error: always throws. */
	public RuntimeException error(String message) {
		throw new RuntimeException(message);
	}

	// ---- extensions ----

	/** The extension stored under key, created by the factory registered for key if missing; else null. */
	@SuppressWarnings("unchecked")
	public <T> T ext(Class<?> key) {
		AgentExtension e = extensions.get(key);
		if (e == null) {
			AgentExtensionFactory<?> factory = AgentExtensionFactory.get(key);
			if (factory == null)
				return null;
			e = factory.create(this);
			extensions.put(key, e);
		}
		return (T) e;
	}

	void addExt_xjal(Class<?> key, AgentExtension e) {
		extensions.put(key, e);
	}

	public void removeExt_xjal(AgentExtension e) {
		extensions.values().removeIf(v -> v == e);
	}

	public boolean isMoving() {
		ExtEntity e = ext(AgentConstants.EXT_ENTITY);
		return e != null && e.isMoving();
	}

	public double getVelocity() {
		ExtEntity e = ext(AgentConstants.EXT_ENTITY);
		return e != null ? e.getVelocity() : 0;
	}

	public void setPosition(Position p) {
		position.x = p.x;
		position.y = p.y;
		position.z = p.z;
		position.rotation = p.rotation;
	}

	/** The agent's colour: none (null) unless a subclass gives one. */
	public Color getColor() {
		return null;
	}

	// ---- presentation hooks (no renderer: neutral answers) ----

	public boolean isPublicPresentationDefined() {
		return false;
	}

	public Object getPersistentShape(int id) {
		return null;
	}

	public String getNameOfShape_xjal(Object shape) {
		return null;
	}

	public String checkNameOfShape_xjal(Object shape, Object candidate, String name) {
		return shape == candidate ? name : null;
	}

	public boolean onShapeClick(int id, int index, double x, double y) {
		return false;
	}

	public String getNameOfShape(int id) {
		return null;
	}

	public ShapeType getShapeType(int id) {
		return null;
	}

	public double getShapeX(int id, int index) {
		return 0;
	}

	public double getShapeY(int id, int index) {
		return 0;
	}

	public Color getShapeLineColor(int id, int index) {
		return null;
	}

	public Color getShapeFillColor(int id, int index) {
		return null;
	}

	public LineStyle getShapeLineStyle(int id, int index) {
		return null;
	}

	public double getShapeLineWidth(int id, int index) {
		return 0;
	}

	public double getShapeWidth(int id, int index) {
		return 0;
	}

	public double getShapeHeight(int id, int index) {
		return 0;
	}

	public double getShapeRadiusX(int id, int index) {
		return 0;
	}

	public double getShapeRadiusY(int id, int index) {
		return 0;
	}

	public double getShapeLineDx(int id, int index) {
		return 0;
	}

	public double getShapeLineDy(int id, int index) {
		return 0;
	}

	public int getShapeNPoints(int id, int index) {
		return 0;
	}

	public double[] getShapePointsDx(int id, int index) {
		return null;
	}

	public double[] getShapePointsDy(int id, int index) {
		return null;
	}

	public Object getShapeText(int id, int index) {
		return null;
	}

	public Font getShapeFont(int id, int index) {
		return null;
	}

	public TextAlignment getShapeTextAlignment(int id, int index) {
		return null;
	}

	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean editor) {
	}

	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean publicOnly, boolean editor) {
		return false;
	}

	public void drawPort(Panel panel, Graphics2D g, double x, double y, double dx, double dy, Object label, Port<?, ?> port) {
	}

	public void drawParameter(Panel panel, Graphics2D g, double x, double y, double dx, double dy, String name, Object value, int flags) {
	}

	public void drawFunction(Panel panel, Graphics2D g, double x, double y, double dx, double dy, String name) {
	}

	public void drawPlainVariable(Panel panel, Graphics2D g, double x, double y, double dx, double dy, String name, Object value, boolean flag) {
	}

	public boolean modelElementContains(double px, double py, double x, double y) {
		return false;
	}
}

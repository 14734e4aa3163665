/*
 * Holds the appearance settings for rail drawing (track width, track and switch colours) and one
 * rail yard agent per railway network, and forwards car events from those yards to overridable
 * hook methods. A yard is created the first time a network is needed: addCar, addTrain,
 * getShortestPath, getRouteSwitches and the shape lookups all go through yardFor, which caches
 * yards in yardsByNetwork. Cars placed through addCar or addTrain are also recorded in the shared
 * railcars list, which backs getCar, getNCars and the read-only carsView. The lifecycle runs in a
 * fixed order: a constructor builds the icon shapes, instantiateBaseStructure_xjal creates the
 * shape manager, create() resets the collections and creates the manager and yards, and start()
 * starts them and then runs onStartup, which calls startBlock. The rest draws the block icon, the
 * parameter list and the inspectors shown when parameters are clicked.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentArrayList;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwaySwitch;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.engine.presentation.LineStyle;
import com.xj.anylogic.engine.presentation.Panel;
import com.xj.anylogic.engine.presentation.ShapeLine;
import com.xj.anylogic.engine.presentation.ShapeOval;
import com.xj.anylogic.engine.presentation.ShapeText;
import com.xj.anylogic.engine.presentation.ShapeType;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Rail settings block: holds the appearance parameters and the rail yards of a diagram.
 */
public class RailSettings<T extends Agent> extends RailBlock_xjal {

	@AnyLogicInternalCodegenAPI
	private static final long serialVersionUID = 2921335751058464071L;

	@AnyLogicInternalCodegenAPI
	private static short staticCounter = 0;

/**
 * Factory hook for new cars; by default it returns a plain Agent. spawnCar calls it with the
 * yard's network and the index the yard supplies.
 */
public Agent newCar(RailwayNetwork railYard, int index) {
		return new Agent();
	}
	

/**
 * Empty hook run through notifyEnterYard when a car enters a yard; override it to react.
 */
public void onEnterYard(T car, RailwayNetwork railYard, RailwayTrack prevTrack) {
	}

public void onExitYard(T car, RailwayNetwork railYard, RailwayTrack nextTrack) {
	}

	/**
 * {@internal} A companion method for field 'callAtSwitchForFirstCarOnly', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public boolean _callAtSwitchForFirstCarOnly_DefaultValue_xjal(){
		return false;
	}
	
/**
 * Toggles whether callbacks 'atSwitch' are called for first cars only in a switch.
 */
	 public boolean callAtSwitchForFirstCarOnly;
	/**
	 * Calls onChange only when the value really changes: setting true while it is already true
	 * returns at once.
	 */
	public void set_callAtSwitchForFirstCarOnly(boolean v){
		if (v == callAtSwitchForFirstCarOnly) return;
		callAtSwitchForFirstCarOnly = v;
		onChange();
	}

	private void refreshCallAtSwitch() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetCallAtSwitch() {
	} 


/**
 * Empty hook run through notifyAtSwitch; the flag callAtSwitchForFirstCarOnly is kept here for the
 * yards to consult.
 */
public void onAtSwitch(T car, RailwayNetwork railYard, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
	}

public void onEnterTrack(T car, RailwayNetwork railYard, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
	}

public void onExitTrack(T car, RailwayNetwork railYard, RailwayTrack nextTrack, RailwaySwitch railSwitch) {
	}

/**
 * Empty hook run through notifyHit; car1IsFront is forwarded unchanged from the yard.
 */
public void onHit(T car, boolean car1IsFront, Agent otherAgent, RailwayNetwork railYard, RailwayTrack track) {
	}

public void onAtCallback(T car, RailwayNetwork railYard, RailwayTrack track, double v, Object extraData) {
	}

public void onClickCar(T car, RailwayNetwork railYard) {
	}


	/**
 * {@internal} A companion method for field 'trackLineWidth', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public double _trackLineWidth_DefaultValue_xjal(){
		return 2;
	}
	
	/**
 * Specifies the track rail lines width.
 */
	 public double trackLineWidth;
	/**
	 * Compares doubles with ==, so setting 2 while the width is 2 does nothing, but setting 3
	 * calls onChange; NaN never equals itself, so setting NaN again still calls onChange.
	 */
	public void set_trackLineWidth(double v){
		if (v == trackLineWidth) return;
		trackLineWidth = v;
		onChange();
	}

	private void refreshTrackLineWidth() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetTrackLineWidth() {
	} 


	/**
 * {@internal} A companion method for field 'trackColorEmpty', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public Color _trackColorEmpty_DefaultValue_xjal(){
		return UtilitiesColor.gray;
	}
	
	/**
 * Color of empty tracks.
 */
	 public Color trackColorEmpty;
	/**
	 * Compares Color references, not RGB values: a new Color equal to the current one still counts
	 * as a change and calls onChange.
	 */
	public void set_trackColorEmpty(Color v){
		if (v == trackColorEmpty) return;
		trackColorEmpty = v;
		onChange();
	}

	private void refreshTrackColorEmpty() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetTrackColorEmpty() {
	} 


	/**
 * {@internal} A companion method for field 'trackColorNonEmpty', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public Color _trackColorNonEmpty_DefaultValue_xjal(){
		return UtilitiesColor.gray;
	}
	
	/**
 * Color of non-empty tracks.
 */
	 public Color trackColorNonEmpty;
	public void set_trackColorNonEmpty(Color v){
		if (v == trackColorNonEmpty) return;
		trackColorNonEmpty = v;
		onChange();
	}

	private void refreshTrackColorNonEmpty() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetTrackColorNonEmpty() {
	} 


	/**
 * {@internal} A companion method for field 'switchCircleColorIdle', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public Color _switchCircleColorIdle_DefaultValue_xjal(){
		return UtilitiesColor.gray;
	}
	
	/**
 * Color of the switch circle when the switch is idle.
 */
	 public Color switchCircleColorIdle;
	public void set_switchCircleColorIdle(Color v){
		if (v == switchCircleColorIdle) return;
		switchCircleColorIdle = v;
		onChange();
	}

	private void refreshSwitchCircleColorIdle() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetSwitchCircleColorIdle() {
	} 


	/**
 * {@internal} A companion method for field 'switchCircleColorBusy', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public Color _switchCircleColorBusy_DefaultValue_xjal(){
		return UtilitiesColor.gray;
	}
	
	/**
 * Color of the switch circle when the switch is busy.
 */
	 public Color switchCircleColorBusy;
	public void set_switchCircleColorBusy(Color v){
		if (v == switchCircleColorBusy) return;
		switchCircleColorBusy = v;
		onChange();
	}

	private void refreshSwitchCircleColorBusy() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetSwitchCircleColorBusy() {
	} 


	/**
 * {@internal} A companion method for field 'switchLineColor', providing ability to override default value.
 */
@AnyLogicInternalCodegenAPI
	public Color _switchLineColor_DefaultValue_xjal(){
		return UtilitiesColor.red;
	}
	
	/**
 * Color of the switch line.
 */
	 public Color switchLineColor;
	public void set_switchLineColor(Color v){
		if (v == switchLineColor) return;
		switchLineColor = v;
		onChange();
	}

	private void refreshSwitchLineColor() {
	}
	
@AnyLogicInternalCodegenAPI
	private static void resetSwitchLineColor() {
	} 

	/**
	 * Assigns each field straight from its companion default method, so no setter runs and
	 * onChange is not called; a subclass can change a default by overriding the companion method.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		callAtSwitchForFirstCarOnly = _callAtSwitchForFirstCarOnly_DefaultValue_xjal();
		trackLineWidth = _trackLineWidth_DefaultValue_xjal();
		trackColorEmpty = _trackColorEmpty_DefaultValue_xjal();
		trackColorNonEmpty = _trackColorNonEmpty_DefaultValue_xjal();
		switchCircleColorIdle = _switchCircleColorIdle_DefaultValue_xjal();
		switchCircleColorBusy = _switchCircleColorBusy_DefaultValue_xjal();
		switchLineColor = _switchLineColor_DefaultValue_xjal();
	}

	/**
	 * Matches the name against each parameter in turn and returns true on the first match.
	 * callSetter picks the setter (which may call onChange) or a raw assignment. The flag must be
	 * a Boolean, the width any Number (an Integer 3 becomes 3.0), and the colours Colors; a value
	 * of another type throws ClassCastException, and a null flag or width fails on unboxing. Names
	 * not matched here go to the superclass.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean callSetter) {
		// Parameter setting
				if ("callAtSwitchForFirstCarOnly".equals(parameterName))
				{
									if (callSetter) set_callAtSwitchForFirstCarOnly(((Boolean) value).booleanValue());
				else callAtSwitchForFirstCarOnly = ((Boolean) value).booleanValue();
								return true;
				}
		// Parameter setting
				if ("trackLineWidth".equals(parameterName))
				{
									if (callSetter) set_trackLineWidth(((Number) value).doubleValue());
				else trackLineWidth = ((Number) value).doubleValue();
								return true;
				}
		// Parameter setting
				if ("trackColorEmpty".equals(parameterName))
				{
									if (callSetter) set_trackColorEmpty((Color) value);
				else trackColorEmpty = (Color) value;
								return true;
				}
		// Parameter setting
				if ("trackColorNonEmpty".equals(parameterName))
				{
									if (callSetter) set_trackColorNonEmpty((Color) value);
				else trackColorNonEmpty = (Color) value;
								return true;
				}
		// Parameter setting
				if ("switchCircleColorIdle".equals(parameterName))
				{
									if (callSetter) set_switchCircleColorIdle((Color) value);
				else switchCircleColorIdle = (Color) value;
								return true;
				}
		// Parameter setting
				if ("switchCircleColorBusy".equals(parameterName))
				{
									if (callSetter) set_switchCircleColorBusy((Color) value);
				else switchCircleColorBusy = (Color) value;
								return true;
				}
		// Parameter setting
				if ("switchLineColor".equals(parameterName))
				{
									if (callSetter) set_switchLineColor((Color) value);
				else switchLineColor = (Color) value;
								return true;
				}
		return super.setParameter(parameterName, value, callSetter);
	}


	@Override
	public String getNameOf(Agent agent) {
		// Identity check, so only this block's own shape manager gets the name.
		if (agent == shapeManager) {
			return "shapeManager";
		}
		return super.getNameOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		if (list == railYards) {
			return "railYards";
		}
		return super.getNameOf(list);
	}
	/**
	 * Yard agents owned by this block; the overrides below make the collection run setupYard and
	 * createYard on the elements it sets up and creates.
	 */
	public RailSettings<T>._railYards_Class railYards = new _railYards_Class(this);
	public class _railYards_Class extends AgentArrayList<RailYard_xjal<T>> {
				@AnyLogicInternalCodegenAPI
		private static final long serialVersionUID = 2921335752126896450L; 
		_railYards_Class(Agent owner){
			super(owner);
		}

		@Override
		@AnyLogicInternalCodegenAPI
		public void callSetupParameters(RailYard_xjal<T> element,int index){
			// Gives the element its default network through setupYard.
			RailSettings.setupYard(element);
		}
		@Override
		@AnyLogicInternalCodegenAPI
		public void callCreate(RailYard_xjal<T> element,int index){
			RailSettings.createYard(element);
		}
	}

	/**
	 * Adds new RailYard agent.
	 *
	 * @return The agent added to the collection
	 * @see #remove_railYards(RailYard_xjal)
	 */
	public RailYard_xjal<T> add_railYards() {
		// No parameters - use defaults
		int index = railYards.size();
		// The index is the size before adding, so the first yard gets index 0; createYardAgent
		// already appends the agent, then default parameters, create and start follow in that
		// order.
		RailYard_xjal<T> newAgent = createYardAgent(index);
		railYards.callSetupParameters(newAgent, index);
		railYards.callCreate(newAgent, index);
		newAgent.start();
		return newAgent;
	}

	/**
	 * Sets the network directly and marks parameters as set instead of calling
	 * callSetupParameters, so the default network from setupYard is not applied; create and start
	 * follow as in the no-argument version. addYardFor uses this form.
	 */
	public RailYard_xjal<T> add_railYards(RailwayNetwork railYard) {
		// With whole set of parameters
		int index = railYards.size();
		RailYard_xjal<T> newAgent = createYardAgent(index);
		// Set parameters
		newAgent.markParametersAreSet();
				newAgent.railYard = railYard;
		railYards.callCreate(newAgent, index);
		newAgent.start();
		return newAgent;
	}
	/**
	 * Returns false and leaves the agent alone if it is not in railYards. It does not touch
	 * yardsByNetwork; removeYardFor removes that entry before calling here.
	 */
	public boolean remove_railYards(RailYard_xjal<T> agent) {
		if (!railYards._remove(agent)) return false;
		agent.setDestroyed();
		return true;
	}
	/**
	 * Builds the yard with this block as owner and railYards as its population and appends it at
	 * once, so the index passed in equals its position in the list.
	 */
	private RailYard_xjal<T> createYardAgent(int index) {
		RailYardAgent agent = new RailYardAgent(this, getEngine(), this, this.railYards, index);
		railYards._add(agent);
		return agent;
	}
	private static void setupYard(RailYard_xjal element) {
			element.railYard = element._railYard_DefaultValue_xjal();
	}
	private static void createYard(RailYard_xjal element) {
		element.create();
	}
/**
 * Created in instantiateBaseStructure_xjal; create() links it back to this block through its
 * settings field before creating it.
 */
public RailShapeManager_xjal shapeManager;


/**
 * Builds a manager owned by this block with no population, matching the one built in
 * instantiateBaseStructure_xjal.
 */
private RailShapeManager_xjal createShapeManager() {
	return new RailShapeManager_xjal(getEngine(), this, null);
}

private void linkShapeManager(RailShapeManager_xjal child) {
	child.settings = this;
}

private static void createManager(RailShapeManager_xjal element) {
	element.create();
}
/** @see onEnterYard() */
void notifyEnterYard(RailYard_xjal<T> owner, T car, RailwayTrack prevTrack) {
		// Each notify method swaps the yard agent for its network and forwards the rest of the
		// arguments unchanged to the matching on-hook.
		onEnterYard(car, owner.railYard, prevTrack);
	}
	/** @see onExitYard() */
void notifyExitYard(RailYard_xjal<T> owner, T car, RailwayTrack nextTrack) {
		onExitYard(car, owner.railYard, nextTrack);
	}
	/** @see onAtSwitch() */
void notifyAtSwitch(RailYard_xjal<T> owner, T car, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
		onAtSwitch(car, owner.railYard, prevTrack, railSwitch);
	}
	/** @see onEnterTrack() */
void notifyEnterTrack(RailYard_xjal<T> owner, T car, RailwayTrack prevTrack, RailwaySwitch railSwitch) {
		onEnterTrack(car, owner.railYard, prevTrack, railSwitch);
	}
	/** @see onExitTrack() */
void notifyExitTrack(RailYard_xjal<T> owner, T car, RailwayTrack nextTrack, RailwaySwitch railSwitch) {
		onExitTrack(car, owner.railYard, nextTrack, railSwitch);
	}
	/** @see onHit() */
void notifyHit(RailYard_xjal<T> owner, T car, boolean car1IsFront, T otherAgent, RailwayTrack track) {
		// The other agent arrives typed as T and is passed on as a plain Agent.
		onHit(car, car1IsFront, otherAgent, owner.railYard, track);
	}
	/** @see onAtCallback() */
void notifyAtCallback(RailYard_xjal<T> owner, T car, RailwayTrack track, double v, Object extraData) {
		onAtCallback(car, owner.railYard, track, v, extraData);
	}
	/** @see onClickCar() */
private void notifyClickCar(RailYard_xjal<T> owner, T car) {
		onClickCar(car, owner.railYard);
	}
	
/**
 * Lets yard agents ask for a new car without knowing the hook; the yard's own network is supplied.
 */
Agent spawnCar(RailYard_xjal<T> owner, int index) {
	return newCar(owner.railYard, index);
}

// Both lookups make sure the rail yard of the element exists first
final RailSearchContext getSwitchShapes(RailwaySwitch switchInstance) {
		yardFor(switchInstance.getRailYard());
		// yardFor above has already ensured the yard exists, so the shape manager can resolve the
		// switch's shapes.
		return shapeManager.getSwitchShapes(switchInstance);
	}
	final RailRouteNode getTrackShapes(RailwayTrack trackInstance) {
		yardFor(trackInstance.getRailYard());
		return shapeManager.getTrackShapes(trackInstance);
	}
/**
 * Resolves the start track to its route node (creating the track's yard if needed), lets that
 * node's yard place the car, then appends the car to railcars so getCar and getNCars count it.
 */
public void addCar(Agent car, RailwayTrack startTrack, double startPos, boolean startPosIsFront) {
		RailRouteNode trackShapes = getTrackShapes(startTrack);
		RailYard_xjal yard = trackShapes.getYard();
		yard.addCar(car, trackShapes, startPos, startPosIsFront);
		railcars.add(car);
	}

	/**
	 * A car with no yard is ignored and railcars is left as is; otherwise the car leaves its yard
	 * and the shared list.
	 */
	final void removeCar(Agent car) {
		RailYard_xjal yard = CarExtensions.getYard(car);
		if (yard == null) return;
		yard.removeCar(car);
		railcars.remove(car);
	}
	
	/**
	 * An index at or past the end returns null: with 3 cars, getCar(2) is the last one and
	 * getCar(3) is null.
	 */
	public Agent getCar(int i) {
		if (i < railcars.size()) {
			return railcars.get(i);
		} else {
			return null;
		}
	}
	public int getNCars() {
		return railcars.size();
	}
	
	@Override
	public String toString() {
		// For a block with 5 cars this gives its full name, then ": RailYard", a newline and
		// "Cars:" followed by a tab and 5.
		StringBuffer sb = new StringBuffer();
		sb.append(getFullName());
		sb.append(": RailYard\nCars:\t");
		sb.append(railcars.size());
		return sb.toString();
	}
	/**
	 * The yard on the start track builds the train; every car it returns is added to railcars, and
	 * the first car of that list is returned.
	 */
	public Agent addTrain(int nCars, RailwayTrack startTrack, double startPos, boolean startPositionIsFront) {
		RailRouteNode trackShapes = getTrackShapes(startTrack);
		RailYard_xjal yard = trackShapes.getYard();
		List<Agent> train = yard.addTrain(nCars, trackShapes, startPos, startPositionIsFront);
		railcars.addAll(train);
		return train.get(0);
	}
	/**
	 * Multiplies by the length of one second in model time; if second() is 1/60 (model time in
	 * minutes), 30 seconds becomes 0.5. fromModelUnits divides by the same value, so the two undo
	 * each other.
	 */
	final double toModelUnits(double timeInSeconds) {
		return timeInSeconds * second();
	}

	final double fromModelUnits(double timeInModelTime) {
		return timeInModelTime / second();
	}
/**
 * Chooses the yard from the source track's network, creating it if needed, and hands the whole
 * search to that yard.
 */
public RailwayTrack[] getShortestPath(RailwayTrack sourceTrack, RailwayTrack destinationTrack, boolean goingDown, double searchLength, RailwayTrack[] trace) {
		if (sourceTrack == null) error(String.format("Argument '%s' is null", "sourceTrack"));
		RailYard_xjal yard = yardFor(sourceTrack.getRailYard());
		return yard.getShortestPath(sourceTrack, destinationTrack, goingDown, searchLength, trace);
	}

	/**
	 * A route of fewer than two tracks returns null because no switch joins them; the yard is
	 * chosen from the first track's network.
	 */
	public RailwaySwitch[] getRouteSwitches(RailwayTrack[] route) {
		if (route == null) error(String.format("Argument '%s' is null", "route"));
		if (route.length < 2) return null;
		RailYard_xjal yard = yardFor(route[0].getRailYard());
		return yard.getRouteSwitches(route);
	}


private RailYard_xjal addYardFor(RailwayNetwork railYard) {
	return add_railYards(railYard);
}
	/**
	 * Returns the cached yard for the network or creates one. The new yard is stored in the map
	 * before startBlock runs, so a later call for the same network returns it instead of creating
	 * a second yard.
	 */
	final RailYard_xjal yardFor(RailwayNetwork railYard) {
		RailYard_xjal embeddedYard = yardsByNetwork.get(railYard);
		if (embeddedYard == null) {
			embeddedYard = addYardFor(railYard);
			yardsByNetwork.put(railYard, embeddedYard);
			embeddedYard.startBlock();
		}
		return embeddedYard;
	}
private void removeYardFor(RailwayNetwork railYard) {
	// The map entry goes first, then the yard is stopped before it is removed from railYards and
	// marked destroyed.
	RailYard_xjal embeddedYard = yardsByNetwork.remove(railYard);
	embeddedYard.stopBlock();
	remove_railYards(embeddedYard);
}

	@Override
	final void startBlock() {
		super.startBlock();
		RailTrackUtil.reset();
		RailCarUtil.reset();
		List<?> blockList = getRailRegistry().getBlocks();
		RailBlock_xjal[] blocks = blockList.toArray(new RailBlock_xjal[blockList.size()]);
		for (int i = 0; i < blocks.length; i++) {
			RailBlock_xjal block = blocks[i];
			// only top-level blocks are started here, nested ones are started by their owners
			if (!(block.getOwner() instanceof RailBlock_xjal) && !(block instanceof RailSettings)) {
				block.startBlock();
			}
		}
	}

	/**
	 * Returns a read-only view of all cars; the argument is not used.
	 */
	public List<Agent> getCars(int i) {
		return carsView;
	}

	/**
	 * carsView is transient, so after deserialization it is rebuilt as a read-only view over the
	 * restored railcars list.
	 */
	public void readCustomData(ObjectInputStream stream) {
		carsView = Collections.unmodifiableList(railcars);
	}

	@Override
	@AnyLogicInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

private transient List<Agent> carsView;

@AnyLogicInternalCodegenAPI
void updateCarCountText(ShapeText shape)
{
    shape.setColor(UtilitiesColor.black);
    shape.setText(this.getNCars());
}
@Override
@AnyLogicInternalCodegenAPI
public boolean onShapeClick(int index, int element, double x, double y) {
    switch (index) {
	case 11: {
		return true;
	}
	case 16: {
		return true;
	}
    }
    return super.onShapeClick(index, element, x , y);
}

@Override
@AnyLogicInternalCodegenAPI
public String getNameOfShape(int index) {
    switch (index) {
	case 16: {
		return "clickSensitiveArea";
	}
    }
    return super.getNameOfShape(index);
}

@Override
@AnyLogicInternalCodegenAPI
public ShapeType getShapeType(int index) {
    switch (index) {
	case 16: {
		return SHAPE_ROUNDED_RECTANGLE;
	}
    }
    return super.getShapeType(index);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeX(int index, int element) {
    switch (index) {
	case 16: {
		return 85;
	}
    }
    return super.getShapeX(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeY(int index, int element) {
    switch (index) {
	case 16: {
		return -115;
	}
    }
    return super.getShapeY(index, element);
}
@Override
@AnyLogicInternalCodegenAPI
public Color getShapeLineColor(int index, int element) {
    // The outline is red while the block is highlighted and has no colour otherwise.
    switch (index) {
	case 16: {
		return 
		highlighted
		?
			
				UtilitiesColor.red
				
		
		:
			null
		;
	}
    }
    return super.getShapeLineColor(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public LineStyle getShapeLineStyle(int index, int element) {
    switch (index) {
	case 16: {
		return LINE_STYLE_SOLID;
	}
    }
    return super.getShapeLineStyle(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeLineWidth(int index, int element) {
    switch (index) {
	case 16: {
		return 2;
	}
    }
    return super.getShapeLineWidth(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeWidth(int index, int element) {
    switch (index) {
	case 16: {
		return 30;
	}
    }
    return super.getShapeWidth(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeHeight(int index, int element) {
    switch (index) {
	case 16: {
		return 30;
	}
    }
    return super.getShapeHeight(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeRadiusX(int index, int element) {
    switch (index) {
	case 16: {
		return 5;
	}
    }
    return super.getShapeRadiusX(index, element);
}

@Override
@AnyLogicInternalCodegenAPI
public double getShapeRadiusY(int index, int element) {
    switch (index) {
	case 16: {
		return 5;
	}
    }
    return super.getShapeRadiusY(index, element);
}
/**
 * These ids match the cases in getPersistentShape: shapeIdSwitchRing is 11 and case 11 returns
 * switchRing.
 */
@AnyLogicInternalCodegenAPI
private static int shapeIdLineCallAt = 2;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineA = 3;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineB = 4;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineC = 5;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineD = 6;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineE = 7;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineF = 8;
@AnyLogicInternalCodegenAPI
private static int shapeIdLineG = 9;
@AnyLogicInternalCodegenAPI
private static int shapeIdOvalHub = 10;
@AnyLogicInternalCodegenAPI
private static int shapeIdSwitchRing = 11;
@AnyLogicInternalCodegenAPI
private static int shapeIdOvalDot = 12;
@AnyLogicInternalCodegenAPI
private static int shapeIdCarCountText = 13;
@AnyLogicInternalCodegenAPI
private static int shapeIdParametersLabel = 14;
@AnyLogicInternalCodegenAPI
private static int shapeIdFunctionsLabel = 15;
private static int shapeIdClickArea = 16;
@AnyLogicInternalCodegenAPI
private static int shapeIdUnused = 17;
/**
 * Icon and label shapes built in createShapes, returned by index from getPersistentShape and named
 * by getNameOfShape_xjal.
 */
private ShapeLine railBar;
private ShapeLine roofLeft;
private ShapeLine roofRight;
private ShapeLine roofCenter;
private ShapeLine roofInnerLeft;
private ShapeLine roofInnerRight;
private ShapeLine sideLeft;
private ShapeLine sideRight;
private ShapeOval hub;
private ShapeOval switchRing;
private ShapeOval switchDot;
private ShapeText carCountText;
private ShapeText parametersLabel;
private ShapeText functionsLabel;
/**
 * boldFont and titleFont are assigned one shared bold 16-point font in the static block below.
 */
@AnyLogicInternalCodegenAPI
private static Font smallFont = new Font("SansSerif",Font.PLAIN,8);
@AnyLogicInternalCodegenAPI
private static Font boldFont;
@AnyLogicInternalCodegenAPI
private static Font titleFont;
static{
titleFont =
boldFont =
new Font("SansSerif",Font.BOLD,16);
}

@Override
@AnyLogicInternalCodegenAPI
public Object getPersistentShape(final int index){
    switch (index) {
		// Shape: line3
	case 2: {
			return railBar;
	}
		// Shape: line4
	case 3: {
			return roofLeft;
	}
		// Shape: line6
	case 4: {
			return roofRight;
	}
		// Shape: line
	case 5: {
			return roofCenter;
	}
		// Shape: line8
	case 6: {
			return roofInnerLeft;
	}
		// Shape: line9
	case 7: {
			return roofInnerRight;
	}
		// Shape: line5
	case 8: {
			return sideLeft;
	}
		// Shape: line10
	case 9: {
			return sideRight;
	}
		// Shape: oval3
	case 10: {
			return hub;
	}
		// Shape: oval1
	case 11: {
			return switchRing;
	}
		// Shape: oval
	case 12: {
			return switchDot;
	}
		// Shape: text
	case 13: {
			return carCountText;
	}
		// Shape: ParametersLabel
	case 14: {
			return parametersLabel;
	}
		// Shape: FunctionsLabel
	case 15: {
			return functionsLabel;
	}
    	}
    return super.getPersistentShape(index);
}
@AnyLogicInternalCodegenAPI
@Override
public String getNameOfShape_xjal(Object shape){
	if (shape == null){
		return null;
	}
	String result;
		try {
				if ((result = checkNameOfShape_xjal(shape, railBar, "line3")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, roofLeft, "line4")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, roofRight, "line6")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, roofCenter, "line")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, roofInnerLeft, "line8")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, roofInnerRight, "line9")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, sideLeft, "line5")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, sideRight, "line10")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, hub, "oval3")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, switchRing, "oval1")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, switchDot, "oval")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, carCountText, "text")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, parametersLabel, "ParametersLabel")) != null){
					return result;
				}
				if ((result = checkNameOfShape_xjal(shape, functionsLabel, "FunctionsLabel")) != null){
					return result;
				}
		} catch (Exception e) {
				return null;
		}
	return super.getNameOfShape_xjal(shape);
}
@AnyLogicInternalCodegenAPI
private static void resetShapeStatics(){
}

@AnyLogicInternalCodegenAPI
private void drawParameters(Panel PC_,Graphics2D GR_, boolean copy) {
		// Rows are 20 units apart starting at (100, 100). Hook entries pass null and 4096 instead
		// of a value, while value parameters pass their current value and 0. Nothing is drawn when
		// copy is true.
		final int ox = 100;
		final int oy = 100;
				if (! copy) drawParameter(PC_, GR_, ox, oy, 10, 0, "newCar",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 20 + oy, 10, 0, "onEnterYard",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 40 + oy, 10, 0, "onExitYard",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 60 + oy, 10, 0, "callAtSwitchForFirstCarOnly", callAtSwitchForFirstCarOnly, 0);
				if (! copy) drawParameter(PC_, GR_, ox, 80 + oy, 10, 0, "onAtSwitch",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 100 + oy, 10, 0, "onEnterTrack",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 120 + oy, 10, 0, "onExitTrack",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 140 + oy, 10, 0, "onHit",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 160 + oy, 10, 0, "onAtCallback",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 180 + oy, 10, 0, "onClickCar",null, 4096);
				if (! copy) drawParameter(PC_, GR_, ox, 200 + oy, 10, 0, "trackLineWidth", trackLineWidth, 0);
				if (! copy) drawParameter(PC_, GR_, ox, 220 + oy, 10, 0, "trackColorEmpty", trackColorEmpty, 0);
				if (! copy) drawParameter(PC_, GR_, ox, 240 + oy, 10, 0, "trackColorNonEmpty", trackColorNonEmpty, 0);
				if (! copy) drawParameter(PC_, GR_, ox, 260 + oy, 10, 0, "switchCircleColorIdle", switchCircleColorIdle, 0);
				if (! copy) drawParameter(PC_, GR_, ox, 280 + oy, 10, 0, "switchCircleColorBusy", switchCircleColorBusy, 0);
				if (! copy) drawParameter(PC_, GR_, ox, 300 + oy, 10, 0, "switchLineColor", switchLineColor, 0);
	}

@AnyLogicInternalCodegenAPI
private void drawFunctions(Panel PC_,Graphics2D GR_, boolean copy) {
		// Function names are drawn in a column starting at (400, 220), 20 units apart, and nothing
		// is drawn when copy is true.
		final int ox = 400;
		final int oy = 220;
				if (! copy) drawFunction(PC_, GR_, ox, oy, 10, 0, "getShortestPath");
				if (! copy) drawFunction(PC_, GR_, ox, 20 + oy, 10, 0, "getRouteSwitches");
	}

@Override
@AnyLogicInternalCodegenAPI
public void drawModelElements(Panel PC_,Graphics2D GR_, boolean copy, boolean animatedDraw) {
				// Passes true for animatedDraw whatever the caller gave, then draws the parameter
				// and function lists over it.
				super.drawModelElements(PC_, GR_, copy, true);
	drawParameters(PC_, GR_, copy);
	drawFunctions(PC_, GR_, copy);

}

@AnyLogicInternalCodegenAPI
private boolean addInspectAt(Panel PC_, double mouseX, double mouseY, boolean copy) {
		final int ox = 100;
		final int oy = 100;
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 60 + oy)) {
				PC_.addInspect(ox, 60 + oy, this, "callAtSwitchForFirstCarOnly");
				return true;
			}
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 200 + oy)) {
				PC_.addInspect(ox, 200 + oy, this, "trackLineWidth");
				return true;
			}
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 220 + oy)) {
				PC_.addInspect(ox, 220 + oy, this, "trackColorEmpty");
				return true;
			}
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 240 + oy)) {
				PC_.addInspect(ox, 240 + oy, this, "trackColorNonEmpty");
				return true;
			}
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 260 + oy)) {
				PC_.addInspect(ox, 260 + oy, this, "switchCircleColorIdle");
				return true;
			}
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 280 + oy)) {
				PC_.addInspect(ox, 280 + oy, this, "switchCircleColorBusy");
				return true;
			}
			if ((! copy) && modelElementContains(mouseX, mouseY, ox, 300 + oy)) {
				PC_.addInspect(ox, 300 + oy, this, "switchLineColor");
				return true;
			}
	return false;
	}

@Override
@AnyLogicInternalCodegenAPI
public boolean onClickModelAt(Panel PC_,double mouseX, double mouseY, int clickCount, boolean copy, boolean animatedDraw) {
	// An inspector opened for a parameter ends the click; otherwise the superclass handles it with
	// animatedDraw forced to true.
	if (addInspectAt(PC_, mouseX, mouseY, copy)) {
			return true;
	}
	return super.onClickModelAt(PC_, mouseX, mouseY, clickCount, copy, true);
}
/**
 * Builds the shapes first; the base structure, including the shape manager, is built here only
 * when RailSettings itself is the class being instantiated.
 */
public RailSettings(com.xj.anylogic.engine.Engine engine,com.xj.anylogic.engine.Agent owner,  com.xj.anylogic.engine.AgentList<? extends RailSettings> _populationOf)
{
	super(engine, owner, _populationOf);
	 {
		createShapes();	
	} 
	if (isTopLevelClass_xjal(RailSettings.class))
	{
		instantiateBaseStructure_xjal();
	}
}
@Override
@AnyLogicInternalCodegenAPI
public void onOwnerChanged_xjal() {


		super.onOwnerChanged_xjal();

	
}


@Override
@AnyLogicInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	// create(), start() and onDestroy all use shapeManager, so this must run before them.
	shapeManager = new RailShapeManager_xjal(getEngine(), RailSettings.this, null);
}
@AnyLogicInternalCodegenAPI
private static void resetStatics()
{
}


/**
 * Builds only the shapes; shapeManager is left unset until instantiateBaseStructure_xjal runs.
 */
public RailSettings()
{
	 {
		createShapes();	
	} 
}

/**
 * Flags the parameters as given and stores each argument directly, so no setter or onChange runs.
 */
public RailSettings(boolean callAtSwitchForFirstCarOnly,double trackLineWidth,Color trackColorEmpty,Color trackColorNonEmpty,Color switchCircleColorIdle,Color switchCircleColorBusy,Color switchLineColor)
{
	 {
		createShapes();	
	} 
	markParametersAreSet();
	this.callAtSwitchForFirstCarOnly = callAtSwitchForFirstCarOnly;
	this.trackLineWidth = trackLineWidth;
	this.trackColorEmpty = trackColorEmpty;
	this.trackColorNonEmpty = trackColorNonEmpty;
	this.switchCircleColorIdle = switchCircleColorIdle;
	this.switchCircleColorBusy = switchCircleColorBusy;
	this.switchLineColor = switchLineColor;
}
@AnyLogicInternalCodegenAPI
private void createShapes() {
   railBar = new ShapeLine(SHAPE_DRAW_2D, true, 86,-100,0,UtilitiesColor.maroon,28,0,0,1,10, LINE_STYLE_SOLID);
   roofLeft = new ShapeLine(SHAPE_DRAW_2D, true, 90,-110,0,UtilitiesColor.maroon,20,20,0,1,10, LINE_STYLE_SOLID);
   roofRight = new ShapeLine(SHAPE_DRAW_2D, true, 110,-110,0,UtilitiesColor.maroon,-20,20,0,1,10, LINE_STYLE_SOLID);
   roofCenter = new ShapeLine(SHAPE_DRAW_2D, true, 100,-114,0,UtilitiesColor.maroon,0,28,0,1,10, LINE_STYLE_SOLID);
   roofInnerLeft = new ShapeLine(SHAPE_DRAW_2D, true, 94,-113,0,UtilitiesColor.maroon,12,26,0,1,10, LINE_STYLE_SOLID);
   roofInnerRight = new ShapeLine(SHAPE_DRAW_2D, true, 105,-113,0,UtilitiesColor.maroon,-10,26,0,1,10, LINE_STYLE_SOLID);
   sideLeft = new ShapeLine(SHAPE_DRAW_2D, true, 87,-106,0,UtilitiesColor.maroon,26,11,0,1,10, LINE_STYLE_SOLID);
   sideRight = new ShapeLine(SHAPE_DRAW_2D, true, 113,-106,0,UtilitiesColor.maroon,-26,11,0,1,10, LINE_STYLE_SOLID);
   hub = new ShapeOval(SHAPE_DRAW_2D, true, 100,-100,0,0,null, UtilitiesColor.gold,9,9,10,1, LINE_STYLE_SOLID);
   switchRing = new SwitchRingShape(this, SHAPE_DRAW_2D, true, 100,-100,0,0,  UtilitiesColor.maroon, null,13,13,10,1, LINE_STYLE_SOLID);
   switchDot = new ShapeOval(SHAPE_DRAW_2D, true, 100,-100,0,0,UtilitiesColor.maroon, null,10,10,10,1, LINE_STYLE_SOLID);
   carCountText = new CarCountText(this, SHAPE_DRAW_2D, true, 100,-104,0,0, null,"123", smallFont,ALIGNMENT_CENTER);
   parametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70,60,0,0,UtilitiesColor.gray,"Parameters", boldFont,ALIGNMENT_LEFT);
   functionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370,60,0,0,UtilitiesColor.gray,"Functions", titleFont,ALIGNMENT_LEFT);

}

/**
 * {@internal} This method is called to initialize populations, variables, timers, etc. upon the creation of
 * this agent.
 */
@Override
@AnyLogicInternalCodegenAPI
public void create() {
			// Order matters: collections are reset, the shape groups are set up, the manager is
			// linked and created, and any existing yards get their default network and are
			// created. Initial conditions come next, and onCreate runs only for the top-level
			// class.
			super.create();

			initCollections();
			presentationGroup.initialize_xjal(
				false, 
				false, 

				new Object[]{this.parametersLabel, this.functionsLabel}
			);
		// The trailing 16 adds the click area by shape index, since it has no shape field.
		iconGroup.initialize_xjal(
			false, 
			true, 

			new Object[]{this.railBar,this.roofLeft,this.roofRight,this.roofCenter,this.roofInnerLeft,this.roofInnerRight,this.sideLeft,this.sideRight,this.hub,this.switchRing,this.switchDot,this.carCountText,16}
		);
		
			// The link must be set before create so the manager can reach these settings while
			// creating.
			shapeManager.settings = this;
			shapeManager.create();

			// Yards already in railYards get their default network again before being created.
			for (int i = 0; i < railYards.size(); i++) {
				setupYard(this.railYards.get(i));
				this.railYards.get(i).create();
			}

									setupInitialConditions_xjal(RailSettings.class);
				if (isTopLevelClass_xjal(RailSettings.class)) {
						onCreate();
				}

	}



/**
 * {@internal} This method is called to start this agent.
 */
@Override
@AnyLogicInternalCodegenAPI
public void start() {
			super.start();
			// Yards start before the shape manager, and onStartup, which runs startBlock, comes
			// last and only for the top-level class.
			for (Agent child_: this.railYards) {
				child_.start();
			}

			shapeManager.start();

						if (isTopLevelClass_xjal(RailSettings.class)) {
				onStartup();
			}

}

@Override
@AnyLogicInternalCodegenAPI
public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();

		// initCollections also runs in create(), so any map or car list built before create is
		// replaced.
		initCollections();
}
@AnyLogicInternalCodegenAPI
private void initCollections() {
		yardsByNetwork = new HashMap<>();
		railcars = new ArrayList<>();
		carsView = Collections.unmodifiableList(railcars);
}
@Override
public List<Object> getEmbeddedObjects()
{
	// Adds the yard collection and the shape manager to whatever the superclass reports, starting
	// a new list when it reports null.
	List<Object> engObjects = super.getEmbeddedObjects();
	if (engObjects == null)
		engObjects = new LinkedList<>();
	engObjects.add(railYards);
	engObjects.add(shapeManager);
	return engObjects;
}
@Override
public AgentList<? extends RailSettings> getPopulation()
{
	return (AgentList<? extends RailSettings>) super.getPopulation();
}
@Override
public List<? extends RailSettings> agentsInRange(double range) {
	return (List<? extends RailSettings>) super.agentsInRange(range);
}
@Override
@AnyLogicInternalCodegenAPI
public void onDestroy() {
								 // Yards and the shape manager are destroyed before the
								 // superclass's own destroy step.
								 for (Agent child_: this.railYards) {
									child_.onDestroy();
								}
			shapeManager.onDestroy();

	super.onDestroy();
}
@Override
public void onStartup() {
	// Starting is deferred to startup, after every block on the diagram has been created.
	startBlock();
}

@Override
public void onCreate() {
	RailBlockContainer registry;
		registry = getRailRegistry();
				 // Only one RailSettings may exist per diagram: if the registry already holds one,
				 // error is called before the superclass's onCreate.
				 if (registry.getSettings() != null) error("There are more than one 'RailSettings' object on a diagram!");
				super.onCreate();

}
	/**
	 * Filled only by yardFor and emptied only by removeYardFor; it maps each network to the yard
	 * built for it.
	 */
	private Map<RailwayNetwork,RailYard_xjal> yardsByNetwork;
	/**
	 * Every car placed through addCar or addTrain, in the order added; removeCar takes a car out.
	 */
	public List<Agent> railcars;
}

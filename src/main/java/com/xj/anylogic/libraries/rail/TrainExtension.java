package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.ExtEntity;
import com.xj.anylogic.engine.ExtEntityDelegate;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;

import java.util.LinkedList;

/**
 * Train state kept on an agent: ordered cars, speed settings, route progress, scheduled speed
 * events and driven distance.
 */
public class TrainExtension
	extends ExtEntityDelegate<ExtEntity>
	implements ITrain
{

    /**
     * Order is coupling order; each neighbour pair is coupled. The first car drives the train's
     * velocity.
     */
    private LinkedList<Agent> cars = new LinkedList<>();
	private boolean orientedAsOnlyCar;  // whether only car in the train is oriented in the same direction as the train
    
    // Speed and movement properties
    private double       				cruiseSpeed;
    private double       				acceleration;
    private double       				deceleration;
	/**
	 * A speed change runs in MAX_STAGES + 1 velocity steps.
	 */
	private static final int			MAX_STAGES = 20;

    // moveToController calls back on certain events during moving along track and on reaching the target
    private TrainMoveTo					moveToController;

	// aux variables for target, route
	private Route						route;
	/**
	 * Index of the next route switch to pass; reset to 0 by setRoute.
	 */
	private int							routeIndex;
	private boolean						finalDecelerate;	// whether train will decelerate when approaching the final target

	// aux events
	private TrainMoveTo.TrainChangesSpeed	speedChange;
	private TrainMoveTo.TrainFinalDeceleration	finalDeceleration;

	// driven distance accounting
	private double						distanceStartTime;
	/**
	 * Distance up to distanceStartTime; the rest is elapsed time times current velocity.
	 */
	private double						distanceDriven = 0;
	private static final long serialVersionUID = 1L;

    TrainExtension(Agent agent) {
        super(agent, ExtEntity.class);
    }

    /*
        ITrain Implementation
     */

    /**
     * Returns the number of rail cars in the train.
     */
    @Override
    public int size() {
        return cars.size();
    }
    
    /**
     * Sum of car lengths; 0 for an empty train.
     */
    public double getLength() {
    	double totalSize = 0.0;
    	for (Agent car: cars) {
    		totalSize += CarExtensions.getExtension(car).getCarLength();
    	}
    	return totalSize;
    }

    /**
     * Returns true if the train is empty (has no rail cars).
     */
    @Override
    public boolean isEmpty() {
        return cars.isEmpty();
    }

    /**
     * Returns the first rail car of the train.
     * If there is no rail cars, returns null.
     */
    @Override
    public Agent getFirst() {
        if (isEmpty()) return null;
        return cars.getFirst();
    }

    /**
     * Returns the last rail car of the train.
     * If there is no rail cars, returns null.
     */
    @Override
    public Agent getLast() {
        if (isEmpty()) return null;
        return cars.getLast();
    }

    /**
     * Returns the i-th (zero-based) rail car of the train.
     */
    @Override
    public Agent getCar(int i) {
        // Throws IndexOutOfBoundsException for i outside 0..size()-1.
        return cars.get(i);
    }

    /**
     * Sets the cruise speed of the train.
     * If called during train's moving, a runtime error occurs.
     */
    @Override
    public void setCruiseSpeed(double speed) {
    	if (isMoving())
    		error("The cruise speed cannot be changed while the train is moving");
        if (speed <= 0)
            error("The cruise speed must be positive");
        this.cruiseSpeed = speed;
    }

    /**
     * Returns the current cruise speed of the train.
     */
    @Override
    public double getCruiseSpeed() {
        return cruiseSpeed;
    }

    /**
     * Sets the current acceleration of the train.
     * Should be positive.
     * If called during train's moving, a runtime error occurs.
     */
    @Override
    public void setAcceleration(double acceleration) {
    	if (isMoving())
    		error("The acceleration cannot be changed while the train is moving");
        if (acceleration <= 0)
            error("The acceleration must be positive");
        this.acceleration = acceleration;
    }

    /**
     * Returns the current acceleration of the train.
     */
    @Override
    public double getAcceleration() {
        return acceleration;
    }

    /**
     * Sets the current deceleration of the train.
     * Should be positive.
     * If called during train's moving, a runtime error occurs.
     */
    @Override
    public void setDeceleration(double deceleration) {
    	if (isMoving())
    		error("The deceleration cannot be changed while the train is moving");
        if (deceleration <= 0)
            error("The deceleration must be positive");
        this.deceleration = deceleration;
    }

    /**
     * Returns the current deceleration of the train.
     */
    @Override
    public double getDeceleration() {
        return deceleration;
    }

    /**
     * Returns true if train is moving.
     */
    public boolean isMoving() {
        // A train is moving exactly when its first car is; an empty train never moves.
        if (isEmpty()) return false;
        else return getFirst().isMoving();	// means it's on the track
    }

    @Override
    public Agent getHeadCar() {
		// Head is the leading end in travel direction: the first car when moving on the positive
		// direction, else the last.
		if (!isMoving()) return null;
		if (getDirection())
			return getFirst();
		else
			return getLast();
	}

	@Override
	public Agent getTailCar() {
		if (!isMoving()) return null;
		if (getDirection())
			return getLast();
		else
			return getFirst();
	}

    /**
     * Sets the speed of the train immediately.
     * A moving train cannot get speed 0.
     */
    public void setVelocity(double velocity) {
    	// Distance is snapshotted at the old speed first, and scheduled speed changes are dropped
    	// because this setting overrides them.
    	if (velocity == 0 && isMoving())
    		error("The velocity of a moving train cannot be set to 0");
    	snapshotDistance();
    	cancelSpeedChanges();
    	CarExtensions.getExtension(getFirst()).applyVelocity(velocity);
    	// Final deceleration is rescheduled for the new velocity.
    	if (isMoving() && finalDecelerate)
    		startFinalDeceleration();
    }
    
    /**
     * Returns speed of the train.
     * Returns 0 if the train is empty.
     */
    public double getVelocity() {
    	if (isEmpty())
    		return 0;
        return getFirst().getVelocity();
    }

    /**
	 * Accelerates/decelerates the train linearly to specified speed
	 * for the default acceleration/deceleration time.
	 * @param speed should be positive.
	 */
    @Override
    public void accelerateTo(double speed) {
    	if (!isMoving()) 
    		error("Cannot accelerate/decelerate while the train is not moving");
    	if (speed <= 0)
    		error("Cannot decelerate to 0 or negative speed");
    	
    	startSpeedChange(speed);
    }

    /**
     * Returns the current direction of train (relative to the track
     * on which the head car is, i.e., true - on positive direction,
     * false - on negative direction).
     * If train is not moving, simulation error occurs.
     */
    @Override
    public boolean getDirection() {
    	if (!isMoving())
    		error("Cannot obtain direction while the train is not moving");
    	
    	Agent headCar = getFirst();
    	RailCarExtension headCarExt = CarExtensions.getExtension(headCar);
    	
    	// A single car uses the stored orientation flag; otherwise the head car is oriented with
    	// the train when its false-side coupled car is the second car.
    	if (size() == 1) {
    		if (orientedAsOnlyCar) 
    			return headCarExt.getDirection();
			else
				return !headCarExt.getDirection();
    	}
    	else if (headCarExt.getCoupledCar(false) == cars.get(1))
    		return headCarExt.getDirection();
    	else 
    		return !headCarExt.getDirection();
    }

    @Override
    public double getDistanceDriven() {
        // Elapsed time is converted from model time and multiplied by the current velocity; valid
        // only because snapshotDistance runs at every velocity change.
        return distanceDriven + (isMoving() ? (getSettings().fromModelUnits(getSettings().time()) - distanceStartTime) * getVelocity() : 0);
    }

    @Override
    public void resetDistanceDriven() {
        distanceDriven = 0;
        if (isMoving()) 
            distanceStartTime = getSettings().fromModelUnits(getSettings().time());
    }

    /**
     * Returns the current track of the specified end of the train.
     * @param head true: get the track for the head end, false: for the tail end
     */
    @Override
    public RailwayTrack getTrack(boolean head) {
    	// The end cars map train ends to car ends: if the end car is coupled to its neighbour on
    	// the far side, the car's own end matches, otherwise the opposite end is used.
    	Agent	endToUse = head ? getFirst() : getLast();
    	RailCarExtension 	endCarExt = CarExtensions.getExtension(endToUse);
    	
    	if (size() == 1) {
    		if (orientedAsOnlyCar)
    			return endCarExt.getTrack(head);
    		else
    			return endCarExt.getTrack(!head);
    	}
    	else if (head) {
    		if (endCarExt.getCoupledCar(false) == cars.get(1))
    			return endCarExt.getTrack(true);
    		else
    			return endCarExt.getTrack(false);
    	}
    	else if (endCarExt.getCoupledCar(true) == cars.get(size() - 2)) 
    		return endCarExt.getTrack(false);
    	else
    		return endCarExt.getTrack(true);
    }

    /**
     * Returns the current offset of the specified end of the train.
     * @param head true: get the offset for the head end, false: for the tail end
     */
    @Override
    public double getOffset(boolean head) {
    	Agent	endToUse = head ? getFirst() : getLast();
    	RailCarExtension 	endCarExt = CarExtensions.getExtension(endToUse);
    	
    	if (size() == 1) {
    		if (orientedAsOnlyCar)
    			return endCarExt.getOffset(head);
    		else
    			return endCarExt.getOffset(!head);
    	}
    	else if (head) {
    		if (endCarExt.getCoupledCar(false) == cars.get(1))
    			return endCarExt.getOffset(true);
    		else
    			return endCarExt.getOffset(false);
    	}
    	else if (endCarExt.getCoupledCar(true) == cars.get(size() - 2)) 
    		return endCarExt.getOffset(false);
    	else
    		return endCarExt.getOffset(true);
    }

    @Override
    public boolean getOrientation(boolean head) 
    {
    	Agent	endToUse = head ? getFirst() : getLast();
    	RailCarExtension endCarExt = CarExtensions.getExtension(endToUse);
    	
    	// When the car is reversed, both the end and the returned orientation are flipped.
    	if (size() == 1) {
    		if (orientedAsOnlyCar) 
    			return endCarExt.getOrientation(head);
    		else
    			return !endCarExt.getOrientation(!head);
    	}
    	else if (head) {
    		if (endCarExt.getCoupledCar(false) == cars.get(1))
    			return endCarExt.getOrientation(true);
    		else
    			return !endCarExt.getOrientation(false);
    	}
    	else if (endCarExt.getCoupledCar(true) == cars.get(size() - 2)) 
    		return endCarExt.getOrientation(false);
    	else 
    		return !endCarExt.getOrientation(true);
    }
    
    /**
     * Returns true if the specified end of the train is oriented on the current track
     * in the same direction as the rest of the train, and false otherwise.
     * @param head true: head of the train, false: its tail
     */
    @Override
    public boolean isForwardOnTrack(boolean head) {
        // True when the end's orientation and the train's direction agree.
        return getOrientation(head) ? getDirection() : !getDirection();
    }

    /**
     * Returns the target track for the head or tail of the train, depending on current direction.
     * If there is no target for the head (or tail), returns null.
     * If train is not moving, a simulation error occurs.
     */
    @Override
    public RailwayTrack getTargetTrack() {
		if (!isMoving())
			error("Cannot obtain the target track: the train is not moving");
		// The target is stored on whichever end car leads in the travel direction.
		Agent headCar = getDirection() ?  getFirst() : getLast();
		RailCarExtension headCarExt = CarExtensions.getExtension(headCar);
		
		if (headCarExt.getTargetTrack() == null) 
			return null;
		else
			return headCarExt.getTargetTrack().getTrack();
	}

    /**
     * Returns the target offset for the head or tail of the train, depending on current direction.
     * If there is no target for the head (or tail), or the train is not moving,
     * a simulation error occurs.
     */
    @Override
    public double getTargetOffset() {
		if (!isMoving())
			error("Cannot obtain the target offset: the train is not moving");
		Agent headCar = getDirection() ?  getFirst() : getLast();			 
		RailCarExtension headCarExt = CarExtensions.getExtension(headCar);
		
		// error reports the problem; the offset below is still read afterwards.
		if (headCarExt.getTargetTrack() == null)
			error("Cannot obtain the target offset: the target is not set");

		return headCarExt.getTargetOffset();
	}

    @Override
    public double getDistanceToTarget() {
    	if (!isMoving())
    		error("Cannot obtain distance to target while the train is not moving");
    	if (route == null)
    		error("Cannot obtain distance to target when moving without a defined route");
    	// Distance is measured from the leading end of the train along the route.
    	double currentOffset = getOffset(getDirection());
    	boolean forward = isForwardOnTrack(getDirection());
    	double targetOffset = getTargetOffset();

    	return route.distanceToTarget(routeIndex, currentOffset, forward, targetOffset);	
	}

	@Override
	public Route getRoute() {
		return route;
	}

	/**
     * Returns the RailYard in which the train is currently located or null if the train is not in a RailYard.
     */
    @Override
    public RailwayNetwork getRailYard(){
        RailYard_xjal yard = getYardExtension();
		if (yard == null) 
			return null;
		else
			return yard.railYard;
    }
    
    /**
     * Returns the extension object of the network in which the train currently is.
     * @see {@link #getRailYard()}
     */
    final RailYard_xjal getYardExtension() {
    	// Read from the first car; an empty train is not handled here.
    	Agent headCar = getFirst();
    	RailCarExtension headCarExt = CarExtensions.getExtension(headCar);
    	return headCarExt.getYard();
	}

    /**
     * @return the {@link RailSettings} object of the engine in which this train took part.
     */
    @Override
    public RailSettings getSettings() {
    	// Null for an empty train; callers that use settings must have a car.
    	if (cars.isEmpty()) return null;
    	Agent headCar = getFirst();
    	RailCarExtension headCarExt = CarExtensions.getExtension(headCar);
    	return headCarExt.getSettings();
	}

    @Override
    public void highlight(boolean display) {
    	if (!isEmpty()) 
    		CarExtensions.highlight(getFirst(), display);
    }
    
    @Override
    public String toString() {
    	// Example: "Train 123 Velocity: 5.0 Front: t1:10 Back: t2:3 { 11, 12, }".
    	StringBuffer buf = new StringBuffer();
        buf.append("Train ");
        buf.append(hashCode());
        if (!isEmpty()) {
        	buf.append(" Velocity: ");
        	buf.append(getVelocity());
        	buf.append(" Front: ");
        	buf.append(getTrack(true).getName());
        	buf.append(':');
        	buf.append(Utilities.format(getOffset(true)));
        	buf.append(" Back: ");
        	buf.append(getTrack(false).getName());
        	buf.append(':');
        	buf.append(Utilities.format(getOffset(false)));
        	buf.append(" { ");
        	for (Agent car: cars) {
        		buf.append(car.hashCode());
        		buf.append(", ");
        	}
        	buf.append("}");
        }
        else
        	buf.append(" {}");
        	
        return buf.toString();
	}

    /*
        define internal train-specific functionality
     */

    // The orientation flag is only meaningful for a train of exactly one car.
    
	final boolean isOrientedAsOnlyCar() {
        if (size() != 1) error("INTERNAL ERROR: orientedAsItsOnlyCar called while the train has " + size() + " cars");
        return orientedAsOnlyCar;
    }

	final void setOrientedAsOnlyCar(boolean orientedAsOnlyCar) {
		if (size() != 1) error("INTERNAL ERROR: setOrientatedAsItsOnlyCar called while the train has " + size() + " cars");
		this.orientedAsOnlyCar = orientedAsOnlyCar;
	}
	
	final void addLastCar(Agent car) {
		if (isMoving()) error("INTERNAL ERROR: A car cannot be added to the train while it is moving");
		RailCarExtension carExt = CarExtensions.getExtension(car);
		
        // The new car must be coupled, on either side, to the current last car.
        if (!isEmpty() &&
        	carExt.getCoupledCar(true) != getLast() &&
        	carExt.getCoupledCar(false) != getLast())
            error("INTERNAL ERROR: Cannot add a car as a last car of the train as it is not coupled with " +
                    "the its current last car");
        // A fresh one-car train starts oriented as its car.
        if (isEmpty())
        	orientedAsOnlyCar = true;
        cars.addLast(car);
        carExt.joinTrain(getAgent());
    }

    final void addFirstCar(Agent car) {
	    if (isMoving()) error("INTERNAL ERROR: A car cannot be added to the train while it is moving");
	    RailCarExtension carExt = CarExtensions.getExtension(car);
	    
        if (!isEmpty() &&
            carExt.getCoupledCar(true) != getFirst() &&
            carExt.getCoupledCar(false) != getFirst())
            error("INTERNAL ERROR: Cannot add a car as a first car of the train as it is not coupled with " +
                    "the its current first car");
        if (isEmpty())
            orientedAsOnlyCar = true;
        cars.addFirst(car);
        carExt.joinTrain(getAgent());
    }

    final Agent removeFirstCar() {
		if (isMoving()) error("INTERNAL ERROR: A car cannot be removed from the train while it is moving");
		// With two cars, the remaining last car becomes the only car; it is oriented as the train
		// when its true-side coupled car is the car being removed.
		if (size() == 2)
			// because we are about to remove the car
			// if first (previous second) car is such that the coupled car from the other side
			// is the other (previous last), this needs to be adjusted:
			orientedAsOnlyCar = (CarExtensions.getCoupledCar(getLast(), true) == getFirst());
		
		Agent firstCar = getFirst();
		RailCarExtension firstCarExt = CarExtensions.getExtension(firstCar);
		
		// The car leaves before it is taken out of the list.
		firstCarExt.leaveTrain();
        return cars.removeFirst();
    }

    final Agent removeLastCar() {
		if (isMoving()) error("INTERNAL ERROR: A car cannot be removed from the train while it is moving");
		// Mirror of removeFirstCar: the remaining first car is oriented as the train when its
		// false-side coupled car is the removed last car.
		if (size() == 2)				
			orientedAsOnlyCar = (CarExtensions.getCoupledCar(getFirst(), false) == getLast());
		
		Agent lastCar = getLast();
		RailCarExtension lastCarExt = CarExtensions.getExtension(lastCar);
		
		lastCarExt.leaveTrain();
        return cars.removeLast();
    }
    
    /**
     * With cars, the settings report the error and an exception is returned, not thrown; with no
     * cars it is thrown. The car is highlighted either way.
     */
    public RuntimeException error(String error) {
    	highlight(true);
        if (!isEmpty()) {
	    	RailCarExtension headCarExt = CarExtensions.getExtension(getFirst());
	        headCarExt.getSettings().error(error);
	        return new RuntimeException(error);
        }
        else 
        	throw new RuntimeException(error);
    }

    /**
     * Preconditions: stopped, controller set, and a non-zero speed unless starting with
     * acceleration.
     */
    final void go(boolean onFirstCar, boolean startAccelerating, boolean finalDecelerate)
		// onFirstCar is the movement direction; it is inverted when the first car is oriented against the train
	{
        if (isMoving())
            error("INTERNAL ERROR: go() called while the train is moving");
        if (moveToController == null)
        	error("INTERNAL ERROR: the train is asked to move while TrainMoveTo is not set");
        if (!startAccelerating && getVelocity() == 0) 
        	error("Cannot start moving without acceleration: current speed is 0");

        // Snapshot before any velocity change so distance counting starts now.
        snapshotDistance();        
        this.finalDecelerate = finalDecelerate;
        // check if start acceleration or constant speed
        if (startAccelerating)
        	startSpeedChange(cruiseSpeed);
	    RailCarExtension carExt = CarExtensions.getExtension(getFirst());
	    // The direction is given to the first car as is when that car's true side is free
	    // (multi-car) or it is oriented as the train (single car); otherwise inverted.
	    carExt.startMoving((size() > 1 && carExt.getCoupledCar(true) == null ||
    						size() == 1 && orientedAsOnlyCar) ? onFirstCar : !onFirstCar);
        // Final deceleration needs the car already moving to compute distance to target.
        if (this.finalDecelerate)
        	startFinalDeceleration();
	}
    
    // Stops the train: halts the first car, cancels pending speed changes,
    // sets the velocity to 0 when final deceleration is on, and clears the route.
    // Used when the target is reached or the train is hit.
	private void stopTrain() {		
        if (moveToController == null)
        	error("INTERNAL ERROR: the train is asked to stop while TrainMoveTo is not set");

		// Snapshot before halting so the distance at the old speed is kept.
		snapshotDistance();

		if (!cars.isEmpty())
			CarExtensions.halt(getFirst(), true);
			
    	cancelSpeedChanges();
    	if (finalDecelerate) 
    		CarExtensions.applyVelocity(getFirst(), 0);
    	
    	// Clearing the route stops onSwitch from following it.
    	route = null;		
	}

    /**
	 * Accelerates/decelerates the train linearly to specified speed
	 * in MAX_STAGES + 1 velocity steps, using the train's acceleration/deceleration.
	 * The method can be called when the velocity is 0 in case the train starts moving.
	 */
	final void startSpeedChange(double targetSpeed) {
		// Example: 0 to 21 with acceleration 1: step 1, first step to 1 now, then stages every
		// 21/(20*1) = 1.05 s; stage 20 sets 21 at 21 s total.
		snapshotDistance();
    	cancelSpeedChanges();
    	   	
    	double startSpeed = getVelocity(); 
       	// Equal speeds schedule nothing; pending changes are already cancelled.
       	if (targetSpeed == startSpeed) return;
    	
		double fullVelocityChange = targetSpeed - startSpeed;
		double incrementVelocityDelta = fullVelocityChange / (MAX_STAGES + 1);
		CarExtensions.applyVelocity(getFirst(), startSpeed + incrementVelocityDelta);
		double incrementTime;
		
		// Deceleration is used for slowing, acceleration for speeding up; each of the MAX_STAGES
		// intervals takes the same time.
		if (fullVelocityChange > 0)
			incrementTime = fullVelocityChange / (MAX_STAGES * acceleration);
		else
			incrementTime = -fullVelocityChange / (MAX_STAGES * deceleration);
		
		double scheduledTime = getSettings().toModelUnits(incrementTime);
		
		speedChange = moveToController.create_TrainChangesSpeed(scheduledTime, getAgent(), 1, incrementVelocityDelta, incrementTime, targetSpeed);
	}

	final void setTarget(boolean setToHead, RailRouteNode switchNode, double offset) {
    	if (setToHead)
    		CarExtensions.setTrainTarget(getFirst(), switchNode, offset);
    	else
    		CarExtensions.setTrainTarget(getLast(), switchNode, offset);
    }
	
	final void setRoute(Route route) {
		this.route = route;
		routeIndex = 0;
	}

	final void setMoveToController(TrainMoveTo controller) {
		// A train may be controlled by one TrainMoveTo at a time.
		if (moveToController != null)
			error("INTERNAL ERROR: TrainMoveTo object for a train is already set");
		moveToController = controller;
	}
	
	final TrainMoveTo getMoveToController() {
		return moveToController;
	}
	
	final void resetController() {
		if (moveToController == null)
        	error("INTERNAL ERROR: TrainMoveTo object is not set and cannot be reset");
		moveToController = null;
		route = null;
	}
	
	final void arrivedAtTarget() {
		if (moveToController == null)
        	error("INTERNAL ERROR: Arrived at target while not controlled by TrainMoveTo Object");
		if (!isMoving())
        	error("INTERNAL ERROR: Arrived at target while not moving");
	
		// The train is stopped before the controller releases it.
		stopTrain();    	
		moveToController.exitTrain(getAgent(), TrainMoveTo.EXIT_AT_TARGET);		
	}

    final void onSwitch(RailRouteNode node, RailSearchContext switchContext) {
	    // Only switches in the route, met in order, advance routeIndex; others only trigger the
	    // callback.
	    if (route != null &&
	    	routeIndex < route.switches.length &&
		    switchContext == route.switches[routeIndex]) {
		    // report an error if the actual node is different from the one the route indicates
		    if (node != route.nodes[routeIndex])
	    		error("Error in route: the actual track before switch " + 
	    				    switchContext.getLabel() + " is " + node.getLabel() + " and not " + 
	    				    route.nodes[routeIndex].getLabel());

		    // if the switch is not set for this node, set it to the next node of the route
		    if (!switchContext.isSwitchedFor(node))
		    	switchContext.switchTo(route.nodes[routeIndex + 1]);
		    routeIndex++;
	    }	    	
		
		moveToController.onAtSwitch(getAgent(), node.getTrack(), switchContext.getSwitch());
    }

	final void adjustSpeedStage(int speedChangeStage, double velocityDelta, double time, double finalSpeed) 
	{
		snapshotDistance();
		// Stages 1..MAX_STAGES-1 add the delta and reschedule; the last stage sets finalSpeed
		// exactly, so rounding in the increments does not remain.
		if (speedChangeStage < MAX_STAGES) {
			CarExtensions.applyVelocity(getFirst(), getVelocity() + velocityDelta);		
			
			double scheduledTime = getSettings().toModelUnits(time);
			
			speedChange = moveToController.create_TrainChangesSpeed(scheduledTime, getAgent(), speedChangeStage + 1, velocityDelta, time, finalSpeed);			
		}
		else {
			speedChange = null;
			// A target speed of 0 is left to the stop logic; the velocity is not set to 0 here.
			if (finalSpeed != 0) 	// not stopping
				// at this point arriving at the final speed (on the last stage)
				CarExtensions.applyVelocity(getFirst(), finalSpeed);
		}
		
		// start the final deceleration on the last stage, or earlier if the target is already close
		if (finalSpeed != 0) 	// not stopping
			if (finalDecelerate) {
				double timeToTarget = getTimeToStop();
				// Starts when the stop point falls within this stage's interval, or on the last
				// stage.
				if ((speedChangeStage < MAX_STAGES && timeToTarget <= time) || speedChangeStage == MAX_STAGES) {
					// the velocity was already increased in this round; take the increment back if there is no time left
					if (timeToTarget <= 0)
						CarExtensions.applyVelocity(getFirst(), getVelocity() - velocityDelta);
					
					startFinalDeceleration();
				}
			}	    					
	}
	
	final void enterTrack(RailRouteNode node, RailSearchContext switchContext) {
		moveToController.onEnterTrack(getAgent(), node.getTrack(), switchContext.getSwitch());
	}
	
	final void exitTrack(RailRouteNode node, RailSearchContext switchContext) {
		moveToController.onExitTrack(getAgent(), node.getTrack(), (switchContext != null) ? switchContext.getSwitch() : null);
	}
	
	final void exitYard(RailRouteNode exitTrack) {
		if (!isMoving())
			error("INTERNAL ERROR: The head cannot exit the yard while the train is not moving");
		
		cancelSpeedChanges();		
		
		// getHeadCar is read while the train is still moving; after leaveTrain it may change.
		Agent headCar = getHeadCar();
		Agent exitingCar = headCar;
		
		RailCarExtension headCarExt = CarExtensions.getExtension(headCar);
	
		headCarExt.leaveTrain();
		// The head car is removed from whichever end of the list it is on.
		if (exitingCar == getFirst()) {
			if (size() == 2)
				// because we are about to remove the car
				// if second (last) car is such that the coupled car from the other side
				// is the other (previous last), this needs to be adjusted:
				orientedAsOnlyCar = (CarExtensions.getCoupledCar(getLast(), true) == getFirst());
			cars.removeFirst();
		}
		else {
			if (size() == 2)			
				orientedAsOnlyCar = (CarExtensions.getCoupledCar(getFirst(), false) == getLast());
			cars.removeLast();
		}
		
		// the last car of the train has exited:
		if (cars.isEmpty()) {
			moveToController.onExitYard(getAgent(), exitTrack.getTrack());
			moveToController.exitTrain(getAgent(), TrainMoveTo.EXIT_YARD);
		}
		
		// The car is deleted after it left the train and the list.
		exitingCar.deleteSelf();		
	}
	
    final void exitHit() {
		// Without a controller the train is not moving under TrainMoveTo, and nothing is done.
		if (moveToController != null) {
			stopTrain();
			moveToController.exitTrain(getAgent(), TrainMoveTo.EXIT_HIT);
		}
    }

	// /////////////////////////////////////////////////////////////////////////////////

	private void startFinalDeceleration() {
		if (getTargetTrack() == null || route == null)
			error("INTERNAL ERROR: final deceleration is requested when either target or route is not set");
		
		// A pending final deceleration is replaced, not duplicated.
		if (finalDeceleration != null)
			finalDeceleration.reset();

		double timeToStop = getTimeToStop();		
		timeToStop = getSettings().toModelUnits(timeToStop);
		finalDeceleration = moveToController.create_TrainFinalDeceleration(timeToStop, getAgent());
	}
	
	/**
	 * Seconds at the current speed until braking must start. Example: v 20, deceleration 2,
	 * braking distance 20/2*20/2 = 100; target 150 gives 50/20 = 2.5 s; a target at 100 or closer
	 * gives 0.
	 */
	private double getTimeToStop() {
		double distanceToTarget = getDistanceToTarget();
		double velocity = getVelocity();
		double distanceToDecelerate = velocity / deceleration * velocity / 2.0;
		return distanceToDecelerate >= distanceToTarget ? 0.0 : (distanceToTarget - distanceToDecelerate) / velocity;
	}
	
	// Cancels the pending speedChange and finalDeceleration events and sets them to null.
	// Does not change the car velocity.
	private void cancelSpeedChanges() {
		// reset cancels the scheduled event; the fields are cleared so later checks see none
		// pending.
		if (speedChange != null) {
			speedChange.reset();
			speedChange = null;
		}
		if (finalDeceleration != null) {
			finalDeceleration.reset();
			finalDeceleration = null;
		}		
	}
	
	// /////////////////////////////////////////////////////////////////////////////////

	/** Called whenever it's necessary to recalculate the driven distance.
	 * This should be called every time the train velocity changes. 
	 */
	private void snapshotDistance() {
		// Must run before the velocity changes, as the elapsed part uses the current speed.
		distanceDriven = getDistanceDriven();
		// Settings are null for an empty train, so the start time is kept.
		if (getSettings() != null)
			distanceStartTime = getSettings().fromModelUnits(getSettings().time());
	}
}

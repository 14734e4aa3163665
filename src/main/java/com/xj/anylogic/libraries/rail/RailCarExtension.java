/*
 * Models a rail car attached to an agent: two ends (index 0 front, 1 back) each hold a track node,
 * an offset, an orientation, a pending leave-track event and a coupling link. Motion is
 * event-driven: startMoving schedules, for each end, the moment it will reach its track boundary;
 * leaveTrack moves that end onto the next track across the switch and schedules the next boundary.
 * While moving, live offsets are derived from the remaining time of those events times velocity.
 * Hit, callback and train-target events are likewise scheduled from distance over velocity, and
 * halt cancels them all and freezes the offsets. Coupled cars share velocity and are halted or
 * started recursively along the chain.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AnyLogicInternalAPI;
import com.xj.anylogic.engine.ExtDefaultAnimationProvider;
import com.xj.anylogic.engine.ExtEntity;
import com.xj.anylogic.engine.ExtEntityDelegate;
import com.xj.anylogic.engine.Position;
import com.xj.anylogic.engine.Utilities;
import com.xj.anylogic.engine.markup.PositionOnTrack;
import com.xj.anylogic.engine.markup.RailwayNetwork;
import com.xj.anylogic.engine.markup.RailwayTrack;
import com.xj.anylogic.engine.presentation.ShapeTopLevelPresentationGroup;
import com.xj.anylogic.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RailCarExtension extends ExtEntityDelegate<ExtEntity> implements IRailCar, ExtDefaultAnimationProvider {

	/**
	 * Defaults give a 14-long, 4-wide car; carLength is compared with track lengths and converted
	 * with metersToPixels elsewhere.
	 */
	RailCarExtension(Agent owner) {
		this(owner, 14.0);
	}

	private RailCarExtension(Agent owner, double length) {
		this(owner, length, 4.0);
	}

	private RailCarExtension(Agent owner, double length, double width) {
		super(owner, ExtEntity.class);
		// Color is derived from hashCode(), so distinct cars tend to get distinct spectrum colors.
		color = UtilitiesColor.spectrumColor(hashCode(), 10);
		highlighted = false;

		accumulatedDistance = 0.0;
		frontPosition = new Position();
		backPosition = new Position();
		centerPosition = new Position();
		// Starting at -1 makes the first updatePositions call recompute, unless model time equals
		// -1.
		lastUpdateTime = -1;
		ends = new CarEnd[] {new CarEnd(), new CarEnd()};
		neighborProbe = new NeighborProbe();
		this.carLength = length;
		this.width = width;
	}

	public void setWidth(double value) {
		width = value;
	}

	public double getWidth() {
		return width;
	}

	public void highlight(boolean highlight) {
		this.highlighted = highlight;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Index 0 is always the front end and 1 the back end.
	 */
	public Agent getCoupledCar(boolean front) {
		return ends[(front ? 0 : 1)].coupledCar;
	}

	public boolean getDirection() {
		return direction;
	}

	public Agent getTrain() {
		return train;
	}

	/**
	 * The leading end is the front when direction is true and the back otherwise; a car is first
	 * when nothing is coupled at that end.
	 */
	public boolean isFirst() {
		if (this.getCoupledCar(getDirection()) == null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLast() {
		if (this.getCoupledCar(!getDirection()) == null) {
			return true;
		} else {
			return false;
		}
	}

	public double getVelocity() {
		return velocity;
	}

	public RailwayTrack getTrack(boolean front) {
		return ends[(front ? 0 : 1)].track.getTrack();
	}

	final RailRouteNode getEndTrack(boolean front) {
		return ends[(front ? 0 : 1)].track;
	}

	public double getOffset(boolean front) {
		return getEndOffset((front ? 0 : 1));
	}

	public boolean getOrientation(boolean front) {
		return (ends[(front ? 0 : 1)].orientation);
	}

	public boolean isForwardOnTrack(boolean front) {
		return isEndForward((front ? 0 : 1));
	}

	public boolean isMoving() {
		return moving;
	}

	public double getDistanceDriven() {
		// While moving, the running segment is elapsed settings time since moveStartTime times
		// velocity. Example: accumulated 100, moving for 5 units at velocity 10 gives 150.
		return accumulatedDistance + (moving ? (getSettings().fromModelUnits(getSettings().time()) - moveStartTime) * velocity : 0.0);
	}

	public void resetDistanceDriven() {
		// When moving, the segment start is reset too, so the running term also restarts from
		// zero.
		accumulatedDistance = 0.0;
		if (moving) {
			moveStartTime = getSettings().fromModelUnits(yard.time());
		}
	}

	public double getX(boolean front) {
		// Positions are refreshed lazily and at most once per model time.
		updatePositions();
		if (front) {
			return frontPosition.x;
		} else {
			return backPosition.x;
		}
	}

	public double getY(boolean front) {
		updatePositions();
		if (front) {
			return frontPosition.y;
		} else {
			return backPosition.y;
		}
	}

	public RailwayNetwork getRailYard() {
		if (yard == null) {
			return null;
		} else {
			return yard.railYard;
		}
	}

	final RailYard_xjal getYard() {
		return yard;
	}

	public RailSettings getSettings() {
		if (yard == null) {
			return null;
		} else {
			return yard.getSettings();
		}
	}

	public String toString() {
		String res = "RailCar "+hashCode();
		// getEndOffset is used so the printed offsets are current even mid-motion.
		res += " Front: "+ends[0].track.getName()+":"+Utilities.format(getEndOffset(0));
		res += " Back: "+ends[1].track.getName()+":"+Utilities.format(getEndOffset(1));
		if (train != null) {
			res += " Train: "+train.hashCode();
		}
		return res;
	}

	public void callbackAt(RailwayTrack track, double offset, Object data) {
		if (yard == null) {
			error("Cannot set callback for a car that is not in a rail yard");
		}

		// Only one callback can be pending; a previously scheduled one is cancelled.
		if (callbackEvent != null) {
			callbackEvent.reset();
			callbackEvent = null;
		}
		callbackTrack = getSettings().shapeManager.getTrackShapes(track);
		callbackOffset = offset;
		callbackData = data;
		// Schedules now only if the car is moving and its leading end is already on that track
		// short of the offset; otherwise leaveTrack schedules it when the leading end enters the
		// track.
		updateCallback();
	}

	public void callbackAt(RailwayTrack track, double offset) {
		callbackAt(track, offset, null);
	}

	public void callbackAt(RailwayTrack track, PositionOnTrack lineOrRegion, Object data) {
		if (yard == null) {
			error("Cannot set callback for a car that is not in a rail yard");
		}

		RailRouteNode node = getSettings().shapeManager.getTrackShapes(track);
		double offset = node.getIntersectionOffset(lineOrRegion);
		// A negative intersection offset means the track does not cross the given line or region.
		if (offset < 0.0) {
			node.highlight();
			error("Cannot set callback: the track '"+track.getName()+"' has no intersection with (or is parallel to) the line '"+lineOrRegion.getName()+"'");
		}
		callbackAt(track, offset, data);
	}

	public void callbackAt(RailwayTrack track, PositionOnTrack lineOrRegion) {
		callbackAt(track, lineOrRegion, null);
	}

	public void dispose() {
		// A car may be disposed only when it is in a yard, stopped, outside any train and
		// uncoupled at both ends.
		if (yard == null) {
			error("Cannot dispose a car that is not in a rail yard");
		}
		if (moving) {
			error("Cannot dispose a moving car");
		}
		if (train != null) {
			error("Cannot dispose a car that belongs to a train");
		}
		if (getCoupledCar(true) != null || getCoupledCar(false) != null) {
			error("Cannot dispose a coupled car");
		}

		RailRouteNode firstNode = ends[0].track;
		RailRouteNode lastNode = ends[1].track;
		// Both ends on one track: only that track needs the car removed.
		if (firstNode == lastNode) {
			firstNode.removeCar(getAgent());
			yard.onExitTrack(getAgent(), firstNode.getTrack(), null);
		} else {
			// Ends on two tracks joined by one switch: the car is removed from both tracks and
			// from that switch.
			RailSearchContext context = TrackGraph.findSharedSwitch(firstNode, lastNode);
			if (context != null) {
				firstNode.removeCar(getAgent());
				yard.onExitTrack(getAgent(), firstNode.getTrack(), null);
				lastNode.removeCar(getAgent());
				context.removeCar(getAgent());
				yard.onExitTrack(getAgent(), lastNode.getTrack(), context.getSwitch());
			} else {
				// The car spans more than two tracks: walk them from front to back and pair each
				// later track with the switch crossed to reach it.
				List<RailRouteNode> route = this.getTrackPath();

				Iterator<RailRouteNode> routeIt = route.iterator();
				Iterator<RailSearchContext> ctxIt = TrackGraph.switchesAlongTracks(route).iterator();

				RailRouteNode node = routeIt.next();
				node.removeCar(getAgent());
				yard.onExitTrack(getAgent(), node.getTrack(), null);

				while (routeIt.hasNext()) {
					node = routeIt.next();
					RailSearchContext ctx = ctxIt.next();

					node.removeCar(getAgent());
					ctx.removeCar(getAgent());
					yard.onExitTrack(getAgent(), node.getTrack(), ctx.getSwitch());
				}
			}
		}

		getSettings().removeCar(getAgent());
		yard.onExitYard(getAgent(), firstNode.getTrack());

		// With yard cleared, every later call that checks for a yard reports an error.
		yard = null;

		for (int i = 0; i < 2; i += 1) {
			CarEnd end = ends[i];
			end.track  = null;
			// A stopped car has no leave events, since halt clears them.
			if (end.leaveEvent != null) {
				error("INTERNAL ERROR: the car being disposed has scheduled leave track event");
			}
		}
		neighborProbe.neighborCar = null;
		callbackTrack = null;
		callbackData = null;
		targetTrack = null;

		if (hitEvent != null) {
			error("INTERNAL ERROR: the car being disposed has scheduled hit event");
		}
		if (callbackEvent !=null) {
			error("INTERNAL ERROR: the car being disposed has scheduled callback event");
		}
		if (targetEvent != null) {
			error("INTERNAL ERROR: the car being disposed has scheduled at target event");
		}
	}

	public void stopCar() {
		if (train != null) {
			error("Cannot stop a car that belongs to a train");
		}
		halt(true);
	}

	public void go(boolean forward) {
		if (train != null) {
			error("Cannot stop a car that belongs to a train");
		}
		startMoving(forward);
	}

	public void couple(boolean front) {
		if (train != null) {
			error("Cannot couple a car that belongs to a train");
		}
		coupleAt(front);
	}

	public void decouple(boolean front) {
		if (train != null) {
			error("Cannot decouple a car that belongs to a train");
		}
		decoupleAt(front);
	}

	public void setVelocity(double v) {
		if (train != null) {
			error("Cannot set velocity to a car that belongs to a train");
		}
		applyVelocity(v);
	}

	final void placeOnTrack(RailYard_xjal yard, RailRouteNode track, double offset, boolean orientation) {
		// Places the car at rest wholly on one track, front end at offset.
		this.yard = yard;
		ends[0].track = track;
		ends[0].offset = offset;
		ends[0].orientation = orientation;
		ends[1].track = track;
		// Orientation true puts the back at lower offsets. Example: offset 20, length 14 gives
		// back 6; with orientation false it gives 34.
		ends[1].offset = offset + (orientation ? -carLength : carLength);
		ends[1].orientation = orientation;

		// Both ends must lie within 0 to the track length.
		if (ends[0].offset < 0.0 || track.getLength() < ends[0].offset  || ends[1].offset < 0.0 || track.getLength() < ends[1].offset) {
			yard.error("The car being created must fully be on one track");
		}

		this.moving = false;
		track.placeCar(getAgent(), offset, orientation, carLength);
		updatePositions();
	}

	final double getEndOffset(int end) {
		// While moving, the distance still to the boundary is the leave event's remaining time
		// times velocity. Example: length 100, 3 seconds left at velocity 10 gives 70 for an end
		// moving forward, 30 for one moving backward. At rest the stored offset is used.
		if (moving && ends[end].leaveEvent != null) {
			double rest = ends[end].leaveEvent.getRest();
			double distance = getSettings().fromModelUnits(rest) * velocity;
			if (isEndForward(end)) {
				return ends[end].track.getLength() - distance;
			} else {
				return distance;
			}
		} else {
			return ends[end].offset;
		}
	}

	private boolean isEndForward(int end) {
		// The end moves toward increasing offsets exactly when its orientation equals the car's
		// direction.
		if (ends[end].orientation) {
			return direction;
		} else {
			if (direction) {
				return false;
			} else {
				return true;
			}
		}
	}

	final void leaveTrack(int end) {
		// Runs when this end's leave event fires; the end is at its track boundary.
		ends[end].leaveEvent = null;

		// head is the end leading the motion: the front when direction is true, the back
		// otherwise.
		boolean head = (getDirection() && end == 0) || (!getDirection() && end == 1);

		RailRouteNode node = ends[end].track;
		// The switch at the boundary being crossed; null means the track ends there and the end
		// leaves the yard.
		RailSearchContext ctx = node.getConnection(isEndForward(end));
		if (ctx != null) {
			// Only leading ends set switches, so trailing ends follow the route the head chose.
			if (head && ctx.shouldToggle(node)) {
				ctx.toggle(node);
			}

			if (head) {
				if (train != null && getAgent() == TrainExtensions.getTrainExtension(train).getHeadCar()) {
					TrainExtensions.getTrainExtension(train).onSwitch(node, ctx);
				}
				if (!getSettings().callAtSwitchForFirstCarOnly || isFirst()) {
					yard.onAtSwitch(getAgent(), node.getTrack(), ctx.getSwitch());
				}
			}

			RailRouteNode nextNode = ctx.getNextTrack(node);
			ends[end].track = nextNode;

			// If the next track is entered against the end's current travel sense, orientation
			// flips so isEndForward stays consistent with direction.
			boolean nextForward = ctx.entersAtStart(nextNode);
			if (nextForward != isEndForward(end)) {
				ends[end].orientation = !ends[end].orientation;
			}
			// The end starts at the entry boundary, so its next leave event comes after the whole
			// track length over velocity.
			ends[end].offset = nextForward ? 0.0 : nextNode.getLength();
			double delay = getSettings().toModelUnits(nextNode.getLength() / velocity);
			ends[end].leaveEvent = yard.create_CarLeavesTrack(delay, getAgent(), end);

			if (head) {
				// The leading end registers the car on the switch and the new track, and rechecks
				// collisions only when no car is coupled ahead.
				ctx.addCar(getAgent());
				nextNode.enterCar(getAgent(), nextForward);
				if (ends[end].coupledCar == null) {
					checkCollisionAhead();
				}
				if (train != null && getAgent() == TrainExtensions.getTrainExtension(train).getHeadCar()) {
					TrainExtensions.getTrainExtension(train).enterTrack(nextNode, ctx);
				}
				yard.onEnterTrack(getAgent(), nextNode.getTrack(), ctx.getSwitch());
				if (callbackEvent == null && nextNode == callbackTrack) {
					// Distance from entry to the callback point. Example: track length 100,
					// callbackOffset 30, entered at start gives 30, at end gives 70.
					double d = nextForward ? callbackOffset : nextNode.getLength()-callbackOffset;
					delay = getSettings().toModelUnits(d / velocity);
					callbackEvent = yard.create_CarAtCallback(delay, getAgent());
				}
				if (targetEvent == null && nextNode == targetTrack) {
					double d = nextForward ? targetOffset : nextNode.getLength()-targetOffset;
					delay = getSettings().toModelUnits(d / velocity);
					targetEvent = TrainExtensions.getTrainExtension(train).getMoveToController().create_TrainAtTarget(delay, getAgent());
				}
			} else {
				// The trailing end crossing means the car has fully left the old track and the
				// switch.
				ctx.removeCar(getAgent());
				node.removeCar(getAgent());
				if (train != null && getAgent() == TrainExtensions.getTrainExtension(train).getTailCar()) {
					TrainExtensions.exitTrack(train, node, ctx);
				}
				yard.onExitTrack(getAgent(), node.getTrack(), ctx.getSwitch());
				// A coupled neighbour behind this tail end is driven across the same boundary now,
				// rather than by its own timer, so coupled cars stay together through the switch.
				// Its own timer for that boundary is cancelled; if it has already fired, the
				// neighbour is past the boundary and is left alone.
				if (ends[end].coupledCar != null) {
					RailCarExtension otherCar = CarExtensions.getExtension(ends[end].coupledCar);
					int otherEnd = otherCar.direction ? 0 : 1;
					if (otherCar.ends[otherEnd].track == node) {
						otherCar.ends[otherEnd].leaveEvent.reset();
						otherCar.leaveTrack(otherEnd);
					}
				}
			}
		} else {
			// No connection: the end is held at the boundary and gets no new leave event, so a
			// null leaveEvent marks it as gone.
			ends[end].offset = isEndForward(end) ? ends[end].track.getLength() : 0.0;
			if (train != null) {
				if (getAgent() == TrainExtensions.getTrainExtension(train).getTailCar()) {
					TrainExtensions.exitTrack(train, node, ctx);
				}
				if (getAgent() == TrainExtensions.getTrainExtension(train).getHeadCar()) {
					TrainExtensions.getTrainExtension(train).exitYard(node);
				}
			}
			int otherEnd = (end + 1) % 2;
			if (ends[otherEnd].coupledCar != null) {
				// A car coupled behind is released so it is not dragged out of the yard.
				decoupleAt(otherEnd == 0);
			}
			// The car is removed only when its other end has also gone, that is, when both ends
			// have passed the yard boundary.
			if (ends[otherEnd].leaveEvent == null) {
				node.removeCar(getAgent());
				if (hitEvent!=null) {
					hitEvent.reset();
					hitEvent = null;
				}
				if (callbackEvent != null) {
					callbackEvent.reset();
					callbackEvent = null;
				}
				if (targetEvent != null) {
					targetEvent.reset();
					targetEvent = null;
				}
				getSettings().removeCar(getAgent());
				yard.onExitTrack(getAgent(), node.getTrack(), null);
				yard.onExitYard(getAgent(), node.getTrack());
			}
		}
	}

	final void collideWith(int end, Agent other, int otherEnd) {
		// Both cars stop and the touching ends meet at the mean of their offsets. Example: 50.2
		// and 49.8 both become 50.
		hitEvent = null;
		halt(true);

		RailCarExtension otherCar = CarExtensions.getExtension(other);

		otherCar.halt(true);

		double center = (ends[end].offset + otherCar.ends[otherEnd].offset)/2.0;
		ends[end].offset = center;
		otherCar.ends[otherEnd].offset = center;

		RailRouteNode node = ends[end].track;
		if (train != null) {
			TrainExtensions.getTrainExtension(train).exitHit();
		}
		if (otherCar.train != null) {
			TrainExtensions.getTrainExtension(otherCar.train).exitHit();
		}

		yard.onHit(getAgent(), direction, other, node.getTrack());
	}

	final void onCallbackReached() {
		// State is cleared before the user callback runs, so the handler can set a new callback.
		callbackEvent = null;
		RailRouteNode node = callbackTrack;
		callbackTrack = null;
		Object data = callbackData;
		callbackData = null;
		yard.onAtCallback(getAgent(), node.getTrack(), callbackOffset, data);
	}

	final void joinTrain(Agent train) {
		if (this.train != null) {
			yard.error("The car already belongs to a train and cannot be added to a train");
		}
		this.train = train;
	}

	final void leaveTrain() {
		if (train == null) {
			yard.error("The car is not a part of a train and cannot be removed");
		}
		this.train = null;
	}

	final void setTrainTarget(RailRouteNode trackNode, double offset) {
		// Any pending target event is replaced; updateTargetEvent schedules a new one only if the
		// target is ahead on the current track.
		if (targetEvent != null) {
			targetEvent.reset();
			targetEvent = null;
		}
		this.targetTrack = trackNode;
		this.targetOffset = offset;
		updateTargetEvent();
	}

	final void clearTrainTarget() {
		// Target state is cleared before the train is notified of arrival.
		targetEvent = null;
		targetTrack = null;
		TrainExtensions.getTrainExtension(train).arrivedAtTarget();
	}

	final RailRouteNode getTargetTrack() {
		return targetTrack;
	}

	final double getTargetOffset() {
		return targetOffset;
	}

	final void halt(boolean clearTrainTarget) {
		// Freezes the car and every car coupled to it, cancelling all of its scheduled events.
		if (yard == null) {
			error("Cannot stop a car that is not in a rail yard");
		}

		if (!moving) {
			return; // nothing to do
		}

		// Taken before moving is set false, because getDistanceDriven adds the running segment
		// only while moving.
		accumulatedDistance = getDistanceDriven();

		// cancel scheduled leaveTrack events
		for (int i = 0; i < 2; i++) {
			// A moving car with a null leave event has an end already past the yard boundary.
			if (ends[i].leaveEvent == null) {
				error("You cannot stop the car while it is exiting the yard");
			}
			// The live offset must be read before the event is reset, since getEndOffset uses its
			// remaining time.
			ends[i].offset = getEndOffset(i);
			ends[i].leaveEvent.reset();
			ends[i].leaveEvent = null;
		}
		this.moving = false;

		if (hitEvent != null) {
			hitEvent.reset();
			hitEvent = null;
		}
		if (callbackEvent != null) {
			callbackEvent.reset();
			callbackEvent = null;
		}
		if (targetEvent != null) {
			targetEvent.reset();
			targetEvent = null;
		}
		// startMoving and applyVelocity pass false, so a train target survives a stop made only to
		// reschedule.
		if (clearTrainTarget) {
			targetTrack = null;
		}

		// let the uncoupled neighbours recalculate when they will hit this car
		for (int i = 0; i < 2; i++) {
			if (ends[i].coupledCar == null) {
				RailRouteNode node = ends[i].track;
				// The front end looks along its orientation and the back end opposite to it.
				boolean forward = (i == 0)? ends[i].orientation : !ends[i].orientation;
				Agent car;
				if ((car = node.findNeighbor(ends[i].offset, forward, neighborProbe, getAgent())) != null) {
					CarExtensions.getExtension(car).checkCollisionAhead();
				}
			}
		}

		for (int i = 0; i < 2; i++) {
			if (ends[i].coupledCar != null) {
				// Recursion ends because a car already stopped returns at once.
				CarExtensions.halt(ends[i].coupledCar, clearTrainTarget);
			}
		}
	}

	final void startMoving(boolean forward) {
		// Restarts motion from rest: any previous motion is halted, then each end's leave event is
		// scheduled from its distance to the boundary.
		if (yard == null) {
			error("Cannot move a car that is not in a rail yard");
		}

		if (moving && this.getDirection() == forward) {
			return; // nothing to do
		}

		if (velocity <= 0.0) {
			error("A car can only go when its velocity is > 0");
		}
		halt(false);

		this.direction = forward;
		for (int i = 0; i < 2; i++) {
			double distance;
			if (isEndForward(i)) {
				distance = ends[i].track.getLength() - ends[i].offset;
			} else {
				distance = ends[i].offset;
			}

			// Clamped at zero so an end sitting exactly on a boundary gets a zero delay, not a
			// negative one.
			distance = Utilities.limitMin(0.0, distance);
			double delay = getSettings().toModelUnits(distance / this.velocity);
			ends[i].leaveEvent = yard.create_CarLeavesTrack(delay, getAgent(), i);
		}

		this.moving = true;
		this.moveStartTime = getSettings().fromModelUnits(yard.time());

		// The leading end checks for a car ahead; at the trailing end, any car behind rechecks
		// whether it will now catch up.
		int end = forward ? 0 : 1;
		if (ends[end].coupledCar == null) {
			checkCollisionAhead();
		}
		end = (end + 1) % 2;
		if (ends[end].coupledCar == null) {
			RailRouteNode node = ends[end].track;
			double pos = ends[end].offset;
			Agent car;
			if ((car = node.findNeighbor(pos, !isEndForward(end), neighborProbe, getAgent())) != null) {
				CarExtensions.getExtension(car).checkCollisionAhead();
			}
		}

		updateCallback();
		updateTargetEvent();

		for (int i = 0; i < 2; i += 1) {
			if (ends[i].coupledCar != null) {
				// Coupled end-to-end with the same index (for example front to front), the
				// neighbour faces the other way and must move opposite. Recursion stops because a
				// car already moving the same way returns at once.
				CarExtensions.getExtension(ends[i].coupledCar).startMoving((ends[i].coupledEnd == i) ? !forward : forward);
			}
		}
	}

	final void applyVelocity(double v) {
		// Outside a yard the value is only stored; inside, the car is stopped, the new velocity
		// spread along the coupled chain and motion resumed if it was moving and v is positive.
		// Zero leaves it stopped.
		if (v == velocity) {
			return;
		}
		if (v < 0.0) {
			error("Car velocity cannot be negative");
		}
		if (yard == null) {
			velocity = v;
			return;
		}
		boolean isMoving = moving;
		halt(false);
		velocity = v;
		propagateVelocity();
		if (v > 0.0 && isMoving) {
			startMoving(direction);
		}
	}

	/**
	 * Couples at the first uncoupled end whose nearest neighbour is otherCar and whose gap is at
	 * most 0.1.
	 */
	final boolean tryCoupleTo(Agent otherCar) {
		for (int i = 0; i < 2; i += 1) {
			if (ends[i].coupledCar == null) {
				RailRouteNode node = ends[i].track;
				boolean forward = i == 0 ? ends[i].orientation : !ends[i].orientation;
				Agent car;
				if ((car = node.findNeighbor(ends[i].offset, forward, neighborProbe, getAgent())) == otherCar) {
					if (neighborProbe.gap > 0.1) {
						return false;
					}
					coupleAt(i == 0);
					return true;
				}
			}
		}
		return false;
	}

	final void coupleAt(boolean front) {
		// Requires both cars at rest and a gap of at most 0.1; the touching ends are snapped to
		// their mean offset and linked in both directions.
		if (yard == null) {
			error("Cannot couple a car that is not in a rail yard");
		}
		if (moving) {
			error("Coupling cannot be perfromed for a moving car");
		}

		int end = front ? 0 : 1;

		if (ends[end].coupledCar != null) {
			error("Cannot couple: already coupled at this side");
		}

		RailRouteNode node = ends[end].track;
		boolean forward;

		forward = end == 0 ? ends[0].orientation : !ends[1].orientation;
		Agent car;

		if ((car = node.findNeighbor(ends[ end].offset, forward, neighborProbe, getAgent())) == null) {
			error("Cannot couple: there is no car at this side");
		}
		RailCarExtension otherCar = CarExtensions.getExtension(car);
		if (otherCar.moving) {
			error("Coupling cannot be perfromed with a moving car");
		}

		if (neighborProbe.gap > 0.1) {
			error("Cars cannot be coupled, the distance is too large: "+neighborProbe.gap);
		}

		double center = (ends[end].offset + otherCar.ends[neighborProbe.neighborEnd].offset)/2.0;
		ends[end].offset = center;
		otherCar.ends[neighborProbe.neighborEnd].offset = center;

		ends[end].coupledCar = car;
		ends[end].coupledEnd = neighborProbe.neighborEnd;
		otherCar.ends[neighborProbe.neighborEnd].coupledCar = getAgent();
		otherCar.ends[neighborProbe.neighborEnd].coupledEnd = end;

		// The chain now runs at this car's velocity.
		propagateVelocity();
	}

	final void coupleLogically(boolean front, Agent otherCar, boolean otherEndFront) {
		// Links two cars without any position checks; allowed only while this car is outside a
		// yard.
		if (yard != null) {
			error("INTERNAL ERROR: car coupled logically cannot be in a rail yard");
		}
		RailCarExtension other = CarExtensions.getExtension(otherCar);
		int end1 = front ? 0 : 1;
		int end2 = otherEndFront ? 0 : 1;
		ends[end1].coupledCar = otherCar;
		ends[end1].coupledEnd = end2;
		other.ends[end2].coupledCar = getAgent();
		other.ends[end2].coupledEnd = end1;
	}

	final void decoupleAt(boolean front) {
		if (yard == null) {
			error("Cannot couple a car that is not in a rail yard");
		}
		int end = front ? 0 : 1;

		Agent otherCar;

		if ((otherCar = ends[end].coupledCar) == null) {
			error("Cannot decouple: there is no car coupled at this side");
		}
		// Both sides' links are cleared; coupledEnd values remain but are ignored while coupledCar
		// is null.
		ends[end].coupledCar = null;
		RailCarExtension other = CarExtensions.getExtension(otherCar);
		other.ends[ends[end].coupledEnd].coupledCar = null;
	}

	public double getAnimationX() {
		// In a yard the cached center from updatePositions is used.
		if (getSettings() == null) {
			return super.getAnimationX();
		} else {
			return centerPosition.x;
		}
	}

	public double getAnimationY() {
		if (getSettings() == null) {
			return super.getAnimationY();
		} else {
			return centerPosition.y;
		}
	}

	public double getAnimationZ() {
		if (getSettings() == null) {
			return super.getAnimationZ();
		} else {
			return centerPosition.z;
		}
	}

	public Position getAnimationPosition(Position pos) {
		if (getSettings() == null) {
			return super.getAnimationPosition(pos);
		} else {
			pos = super.getAnimationPosition(pos);
			pos.x = centerPosition.x;
			pos.y = centerPosition.y;
			pos.z = centerPosition.z;
			pos.rotation = centerPosition.rotation;
			pos.verticalRotation = centerPosition.verticalRotation;
			return pos;
		}
	}

	public void updatePosition() {
		if (getSettings() == null) {
			super.updatePosition();
		} else {
			updatePositions();
		}
	}

	private void updatePositions() {
		// Cached per model time. Offsets go to pixels, and the center is the midpoint of the chord
		// between the two ends. Example: front at (10,0), back at (0,0) gives center (5,0) and
		// rotation 0.
		if (getSettings() == null) {
			return;
		}
		if (lastUpdateTime == getSettings().time()) {
			return;
		}
		lastUpdateTime = getSettings().time();
		double frontOffset = yard.railYard.metersToPixels(getEndOffset(0));
		double backOffset = yard.railYard.metersToPixels(getEndOffset(1));
		// An infinite pixel offset leaves the previous positions unchanged.
		if (Double.isInfinite(frontOffset) || Double.isInfinite(backOffset)) {
			return;
		}
		RailRouteNode frontNode = getEndTrack(true);
		RailRouteNode backNode = getEndTrack(false);
		frontNode.getTrack().getPositionAtOffset(frontOffset, frontPosition);
		backNode.getTrack().getPositionAtOffset(backOffset, backPosition);
		double dx = frontPosition.x-backPosition.x;
		double dy = frontPosition.y-backPosition.y;
		double dz = frontPosition.z-backPosition.z;
		centerPosition.x = backPosition.x + dx / 2.0;
		centerPosition.y = backPosition.y + dy / 2.0;
		centerPosition.z = backPosition.z + dz / 2.0;
		centerPosition.rotation = Math.atan2(dy, dx);
		centerPosition.verticalRotation = frontPosition.verticalRotation;
		getAgent().setPosition(centerPosition);
	}

	final void setCarLength(double length) {
		// Stores the length in meters and, once settings exist, passes the pixel length to the
		// agent.
		this.carLength = length;
		if (getSettings() != null) {
			super.setLength(yard.railYard.metersToPixels(length));
		}
	}

	public void setLength(double length) {
		// The agent length may be set only before the car enters a yard.
		if (yard != null) {
			yard.error("You can only setup the car length before it is added to the rail yard");
		}
		super.setLength(length);
	}

	final double getCarLength() {
		return carLength;
	}

	final void checkCollisionAhead() {
		// Replaces any pending hit event with one computed from the gap and relative velocity.
		// Example: gap 20, our velocity 10, car ahead moving our way at 6 gives 4, so impact after
		// 5.
		if (hitEvent != null) {
			hitEvent.reset();
			hitEvent = null;
		}
		if (!moving) {
			return;
		}
		int end = (direction) ? 0 : 1;

		RailRouteNode node = ends[end].track;
		double offset = getEndOffset(end);
		boolean forward = isEndForward(end);

		probeCarAhead:
		{
			// A null leave event means the leading end is already leaving the yard.
			if (ends[end].leaveEvent == null) {
				break probeCarAhead;
			}

			Agent car;
			RailCarExtension otherCar;

			if ((car = node.findNeighbor(offset, forward, neighborProbe, getAgent())) == null) {
				break probeCarAhead;
			}

			otherCar = CarExtensions.getExtension(car);

			double otherVelocity = 0.0;
			double ourVelocity = 0.0;
			if (moving) {
				ourVelocity = velocity;
			}
			if (otherCar.moving) {
				// project the other car's velocity onto our direction of motion
				otherVelocity = (otherCar.isEndForward(neighborProbe.neighborEnd) == forward) ? otherCar.velocity : -otherCar.velocity;
			}
			double relVelocity = ourVelocity - otherVelocity;
			if (relVelocity <= 0.0) {
				break probeCarAhead;
			}
			double timeToImpact = neighborProbe.gap / relVelocity;
			double delay = getSettings().toModelUnits(timeToImpact);
			// Scheduled only if impact comes before the leading end leaves its track; otherwise
			// leaveTrack rechecks on the next track.
			if (delay < ends[end].leaveEvent.getRest()) {
				hitEvent = yard.create_CarHitsCar(delay, getAgent(), end, car, neighborProbe.neighborEnd);
			}
		}
	}

	private void updateCallback() {
		// Schedules the callback only if it lies ahead of the leading end on its current track.
		// Example: moving forward at offset 40 with the callback at 70 and velocity 10 gives a
		// delay of 3 seconds; a point behind schedules nothing.
		if (!moving) {
			return;
		}
		int end = (direction) ? 0 : 1;
		if (ends[end].track == callbackTrack) {
			double distance = callbackOffset - getEndOffset(end);
			if ((isEndForward(end) && distance > 0.0) || (!isEndForward(end) && distance < 0.0)) {
				double delay = getSettings().toModelUnits(Math.abs(distance) / velocity);
				callbackEvent = yard.create_CarAtCallback(delay, getAgent());
			}
		}
	}

	private void propagateVelocity() {
		// Walks outward from each end. prevEnd is the end of the next car coupled toward us; the
		// chain continues from its other end, and the walk stops at a car with nothing coupled
		// there.
		for (int i = 0; i < 2; i++) {
			int prevEnd = ends[i].coupledEnd;
			Agent car = ends[i].coupledCar;
			while (car != null) {
				RailCarExtension next = CarExtensions.getExtension(car);
				next.velocity = velocity;
				int nextIn = (prevEnd+1) % 2;
				int nextOut = next.ends[nextIn].coupledEnd;
				car = next.ends[nextIn].coupledCar;
				prevEnd = nextOut;
			}
		}
	}

	private void updateTargetEvent() {
		// Same rule as updateCallback, but for the train target; the event is created on the
		// train's move-to controller.
		if (!moving) {
			return;
		}
		int end = (direction) ? 0 : 1;
		if (ends[end].track == targetTrack) {
			double distance = targetOffset - getEndOffset(end);
			if ((isEndForward(end) && distance > 0.0) || (!isEndForward(end) && distance < 0.0)) {
				double delay = getSettings().toModelUnits(Math.abs(distance) / velocity);
				targetEvent = TrainExtensions.getTrainExtension(train).getMoveToController().create_TrainAtTarget(delay, getAgent());
			}
		}
	}

	public RuntimeException error(String msg) {
		// Highlights the car first; outside a yard it throws, otherwise it hands the message to
		// the yard.
		highlight(true);
		if (yard == null) {
			throw new RuntimeException(msg);
		}
		return yard.error(msg);
	}

	public Color getColor() {
		return color;
	}

	@AnyLogicInternalAPI public ShapeTopLevelPresentationGroup createDefaultAnimation() {
		return new ShapeTopLevelPresentationGroup(getAgent(), true, 0.0, 0.0, 0.0, 0.0, new Object[] {new RailCarShape(getAgent())});
	}

	@AnyLogicInternalAPI public boolean onClick() {
		// The click is always consumed; only cars with settings pass it on.
		if (getSettings() != null) {
			getSettings().onClickCar(getAgent(), getRailYard());
			return true;
		} else {
			return true;
		}
	}

	private List<RailRouteNode> getTrackPath() {
		// Lists the tracks under the car from the front end's track to the back end's track,
		// following the switch behind the front end.
		RailRouteNode node = ends[0].track;
		RailRouteNode target = ends[1].track;

		List<RailRouteNode> nodes = new LinkedList<RailRouteNode>();
		nodes.add(node);
		RailSearchContext ctx = node.getConnection(!ends[0].orientation);

		while (true) {
			RailRouteNode next = null;

			Set<RailRouteNode> branches = TrackGraph.neighbouringTracks(ctx, node);
			for (RailRouteNode n : branches) {
				// The back end's track is reached; it is added after the loop.
				if (n == target) {
					break;
				}
				// Only tracks that currently hold this car are followed.
				if (n.getCars().contains(getAgent())) {
					next = n;
					break;
				}
			}

			if (next != null) {
				nodes.add(next);
				// Each track is walked in its own direction: the next switch is the far end of next.
				ctx = TrackGraph.nextSwitch(ctx, next);
				node = next;
			} else {
				break;
			}
		}
		nodes.add(target);
		return nodes;
	}

	// --- Properties ---
	private RailYard_xjal yard; // a yard where the car is
	private double carLength = 14.0;
	private double width = 4.0;
	/**
	 * Length per second; delays are distance over velocity converted with toModelUnits.
	 */
	private double velocity = 10.0;
	private Color color;

	private boolean highlighted;

	final private CarEnd[] ends; // ends

	private boolean moving; // are we moving at the moment
	/**
	 * True means the front end leads.
	 */
	private boolean direction; // the direction of motion if moving

	private Agent train; // the train this car belongs to

	/**
	 * In the units returned by fromModelUnits.
	 */
	private double moveStartTime; // the time when the car started moving
	/**
	 * Distance from earlier motion segments, folded in by halt.
	 */
	private double accumulatedDistance;

	private RailYard_xjal.CarHitsCar hitEvent; // scheduled event, when the car will run into the one ahead; null if not running into anything
	// callback

	private RailRouteNode callbackTrack;
	private double callbackOffset;
	private Object callbackData;
	private RailYard_xjal.CarAtCallback callbackEvent;

	// target for trains
	private RailRouteNode targetTrack;
	private double targetOffset;
	private TrainMoveTo.TrainAtTarget targetEvent;

	// probe structs to avoid recreation in frequent functions
	final private NeighborProbe neighborProbe;

	private Position frontPosition, backPosition, centerPosition;
	/**
	 * Model time of the last position refresh.
	 */
	private double lastUpdateTime;

	/**
	 * The stored offset is exact at rest and just after a boundary crossing; while moving,
	 * getEndOffset derives it. coupledEnd is the index of the coupled car's end.
	 */
	final static class CarEnd implements Serializable {
		RailRouteNode track;
		double offset;
		RailYard_xjal.CarLeavesTrack leaveEvent;
		boolean orientation;
		Agent coupledCar;
		int coupledEnd;
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Reused output of findNeighbor: the car found, the gap to it and which of its ends faces this
	 * car.
	 */
	final static class NeighborProbe implements Serializable {
		Agent neighborCar;
		double gap;
		int neighborEnd;
		private static final long serialVersionUID = 1L;
	}

	private static final long serialVersionUID = 1L;
}

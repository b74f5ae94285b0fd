/*
 * Sets up the shared content provider base class for this app: it gives the authority, the
 * database file name and version, one prototype of each entity type the provider handles, and the
 * entity URIs to cache. Each prototype is a default-constructed instance, and entities such as
 * WinterArea give their table SQL, content URI and builders through methods on that instance.
 */
package dk.dalretec.customers.vd.core.provider;

import android.annotation.SuppressLint;
import android.net.Uri;

import dk.dalretec.customers.vd.core.model.AbstractEntity;
import dk.dalretec.customers.vd.core.model.Alert;
import dk.dalretec.customers.vd.core.model.Area;
import dk.dalretec.customers.vd.core.model.AudioFile;
import dk.dalretec.customers.vd.core.model.Bridge;
import dk.dalretec.customers.vd.core.model.Bus;
import dk.dalretec.customers.vd.core.model.Ferry;
import dk.dalretec.customers.vd.core.model.LocalTrain;
import dk.dalretec.customers.vd.core.model.Metro;
import dk.dalretec.customers.vd.core.model.P4SoundFile;
import dk.dalretec.customers.vd.core.model.Parking;
import dk.dalretec.customers.vd.core.model.PredefinedArea;
import dk.dalretec.customers.vd.core.model.RoadWork;
import dk.dalretec.customers.vd.core.model.STrain;
import dk.dalretec.customers.vd.core.model.Settings;
import dk.dalretec.customers.vd.core.model.StatusMessage;
import dk.dalretec.customers.vd.core.model.Subscription;
import dk.dalretec.customers.vd.core.model.Sync;
import dk.dalretec.customers.vd.core.model.Temperature;
import dk.dalretec.customers.vd.core.model.Traffic;
import dk.dalretec.customers.vd.core.model.Train;
import dk.dalretec.customers.vd.core.model.TrimRoute;
import dk.dalretec.customers.vd.core.model.TrimSegment;
import dk.dalretec.customers.vd.core.model.WebCam;
import dk.dalretec.customers.vd.core.model.Wind;
import dk.dalretec.customers.vd.core.model.WinterArea;
import dk.dalretec.customers.vd.core.model.WinterRoute;
import dk.dalretec.customers.vd.core.service.AbstractContentProvider;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WorldReadableFiles")
public class VDContentProvider extends AbstractContentProvider {

	/**
	 * The Authority under which the content provider is registered
	 */
	public static String AUTHORITY = "dk.dalretec.customers.vd.data";

	/**
	 * Name of the database file
	 */
	public static final String DATABASE_NAME = "vddata.db";

	/**
	 * Version of the database file
	 */
	static int DATABASE_VERSION = 197;

	/**
	 * Implementation of the buildEntities method
	 */
	@Override
	protected List<AbstractEntity<?>> buildEntities() {
		// Builds a new list with fresh instances on each call. To add an entity type here, the
		// class must give its own table SQL and URIs, as WinterArea does.
		List<AbstractEntity<?>> list = new ArrayList<AbstractEntity<?>>();
		list.add(new Sync());
		list.add(new WebCam());
		list.add(new Bridge());
		list.add(new Traffic());
		list.add(new Area());
		list.add(new Temperature());
		list.add(new Wind());
		list.add(new WinterArea());
		list.add(new PredefinedArea());
		list.add(new Settings());
		list.add(new WinterRoute());
		list.add(new RoadWork());
		list.add(new Train());
		list.add(new STrain());
		list.add(new LocalTrain());
		list.add(new Metro());
		list.add(new Bus());
		list.add(new Parking());
		list.add(new Ferry());
		list.add(new TrimSegment());
		list.add(new TrimRoute());
		list.add(new StatusMessage());
		list.add(new P4SoundFile());
		list.add(new AudioFile());
		list.add(new Subscription());
		list.add(new Alert());
		return list;
	}

	/**
	 * Implementation of the getDatabaseVersion method
	 */
	@Override
	protected int getDatabaseVersion() {
		// Hands the static DATABASE_VERSION to the base class; changing that one field changes the
		// version it reports.
		return DATABASE_VERSION;
	}

	/**
	 * Implementation of the getDatabaseName method
	 */
	@Override
	protected String getDatabaseName() {
		return DATABASE_NAME;
	}

	@Override
	protected String getAuthority() {
		// Returns AUTHORITY as it is now. WinterArea.CONTENT_URI copied its value when that class
		// loaded, so the two match only while AUTHORITY keeps the same value.
		return AUTHORITY;
	}

	@Override
	protected List<Uri> urisToCache() {
		// Only part of the entities are listed: Sync, Area, PredefinedArea, Settings,
		// Subscription, Alert and AudioFile are left out, so their URIs are not in this list.
		List<Uri> urisToCache = new ArrayList<Uri>();
		urisToCache.add(WebCam.CONTENT_URI);
		urisToCache.add(Bridge.CONTENT_URI);
		urisToCache.add(Traffic.CONTENT_URI);
		urisToCache.add(Temperature.CONTENT_URI);
		urisToCache.add(Wind.CONTENT_URI);
		urisToCache.add(WinterArea.CONTENT_URI);
		urisToCache.add(Bridge.CONTENT_URI);
		urisToCache.add(WinterRoute.CONTENT_URI);
		urisToCache.add(RoadWork.CONTENT_URI);
		urisToCache.add(Train.CONTENT_URI);
		urisToCache.add(STrain.CONTENT_URI);
		urisToCache.add(LocalTrain.CONTENT_URI);
		urisToCache.add(Metro.CONTENT_URI);
		urisToCache.add(Bus.CONTENT_URI);
		urisToCache.add(Parking.CONTENT_URI);
		urisToCache.add(Ferry.CONTENT_URI);
		urisToCache.add(TrimSegment.CONTENT_URI);
		urisToCache.add(TrimRoute.CONTENT_URI);
		urisToCache.add(StatusMessage.CONTENT_URI);
		urisToCache.add(P4SoundFile.CONTENT_URI);
		return urisToCache;
	}
}

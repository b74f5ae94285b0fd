package dk.dalretec.customers.vd.core.content.map;

import dk.dalretec.customers.vd.core.App;
import dk.dalretec.customers.vd.core.content.map.overlays.Overlay;
import dk.dalretec.customers.vd.core.model.Sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Builder-style description of one map section. The mutators return this so calls can be chained.
 */
public final class MapSection
{
	private String name;
	private final List<Overlay> overlays;
	private List<Integer> contentSections;

	public MapSection(String title)
	{
		name = title;
		overlays = new ArrayList<Overlay>();
		contentSections = new ArrayList<Integer>();
	}

	/**
	 * Get layers from this map section
	 * 
	 * @return Layers
	 */
	public Iterable<Overlay> getOverlays()
	{
		return overlays;
	}

	/**
	 * Add a layer to this map section
	 * 
	 * @param layer
	 *            Layer
	 */
	public MapSection addOverlay(Overlay layer)
	{
		overlays.add(layer);
		return this;
	}

	/**
	 * Add several layers to this map section
	 * 
	 * @param layers
	 *            Layers
	 */
	public MapSection addOverlays(Collection<Overlay> layers)
	{
		for (final Overlay layer : layers)
			addOverlay(layer);

		return this;
	}

	/**
	 * Get the title for this section
	 * 
	 * @return Title
	 */
	public String getTitle()
	{
		return name;
	}

	/**
	 * Get a list of content section IDs for this map section
	 * 
	 * @return Content section IDs
	 */
	public Iterable<Integer> getContentSections()
	{
		return contentSections;
	}

	public void setContentSection(Collection<Integer> contentSections)
	{
		// Copies the argument, so later changes to the caller's collection do not reach this
		// section.
		this.contentSections = new ArrayList<Integer>(contentSections);
	}

	public MapSection addContentSection(int contentSection)
	{
		contentSections.add(contentSection);
		return this;
	}

	/**
	 * Add content sections by ID to this map section
	 * 
	 * @param contentSections
	 *            Content section IDs
	 */
	public MapSection contentSections(Integer... contentSections)
	{
		// Appends to the existing IDs rather than replacing them.
		this.contentSections.addAll(Arrays.asList(contentSections));
		return this;
	}

	private String helptext;

	public MapSection helpContent(String text)
	{
		helptext = text;

		return this;
	}

	public String getHelpContent()
	{
		return helptext;
	}
	
	/**
	 * Returns null when no entity types are set or none has a sync record. Returns "Mangler data"
	 * when any record has no sync date.
	 */
	public String getLastupdated()
	{
		final Long mins = getLastupdatedMinutes();
		
		if(mins == null)
			return null;
		
		if(mins == -1)
			return "Mangler data";

		String lastupdated = "";
		final long minsLong = Math.round(mins.longValue());
		// Under 1 minute, exactly 1, and 2–60 minutes get their own texts. Over 1440 minutes means
		// more than a day, and 61–1440 more than an hour.
		if(mins <= 0)
			lastupdated += "Opdateret for mindre end ét minut siden";
		else if(mins.longValue() == 1)
			lastupdated += "Opdateret for ét minut siden";
		else if(mins <= 60)
			lastupdated += "Opdateret for " + minsLong + " minutter siden";
		else if(mins > 60*24)
			lastupdated += "Opdateret for mere end et døgn siden";
		else if(mins > 60)
			lastupdated += "Opdateret for mere end en time siden";
		
		return lastupdated;
	}
	
	private String[] lastupdateIds;
	
	public MapSection lastUpdateIds(String... entityTypes)
	{
		this.lastupdateIds = entityTypes;

		return this;
	}
	
	public Long getLastupdatedMinutes()
	{
		if(lastupdateIds == null)
			return null;
		
		Date date = null;
		boolean hasNull = false;
		// The oldest sync date wins, so the age shown is that of the stalest entity type. Types
		// without a Sync record are skipped.
		for(final String entityType : lastupdateIds)
		{
			final Sync sync = App.getInstance().getSync(entityType);
			
			if(sync != null)
			{
				if(sync.getSyncDate() == null)
				{
					hasNull = true;
				}
				else if(date == null)
				{
					date = sync.getSyncDate(); 
				}
				else if(date.after(sync.getSyncDate()))
				{
					date = sync.getSyncDate();
				}
			}
		}
		
		// A record with a null date takes precedence over any real dates and yields -1.
		if(date == null && !hasNull)
		{
			return null;
		}
		else if(hasNull)
		{
			return -1l;
		}
		else
		{
			Date now = new Date();
			
			// The division is done on longs, so minutes are already truncated: 119,999 ms gives 1.
			final double mins = (now.getTime() - date.getTime()) / 60000l;
			return Math.round(mins);
		}
	}
}

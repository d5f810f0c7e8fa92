/*
 * Builds and queues status events for storage resources. The static generateEvent turns a numeric
 * status into an event severity and a description. It then builds an instance of this class as the
 * event descriptor for the resource and reads the resource's OID property as the element id. It
 * hands a timestamped DefaultEvent to the event router reached through Activator. Instances answer
 * descriptor queries from the resource type and from a static type-to-category table filled when
 * the class loads. The locale variants return the same values as the plain ones.
 */
package com.ibm.director.events.tpc;

import com.ibm.director.services.endpoint.tpc.Activator;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.events.DefaultEvent;
import com.ibm.usmi.services.events.IEventDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n") 
public class TPCEventGenerator implements IEventDescriptor
{

    public static final Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");

    /**
     * Logger variables
     */
    private static final String CLASSNAME = TPCEventGenerator.class.getName();

    /**
     * The system and switch category arrays hold the same five names, so both resource types
     * report the same category.
     */
    private static final String[] SYSTEM_COMPONENT_CATEGORY = { "ManagedElement", "ManagedSystemElement", "LogicalElement", "System", "ComputerSystem" };

    private static final String[] SWITCH_COMPONENT_CATEGORY = { "ManagedElement", "ManagedSystemElement", "LogicalElement", "System", "ComputerSystem" };
    
    private static final String[] VOLUME_COMPONENT_CATEGORY = { "ManagedElement", "ManagedSystemElement", "LogicalElement", "LogicalDevice", "StorageExtent" };
    
    private static final String[] POOL_COMPONENT_CATEGORY = { "ManagedElement", "Collection", "ResourcePool" };

    /**
     * TPC status
     */
    public static final int TPC_UNKNOWN = -1;

    public static final int TPC_NORMAL = 0;

    public static final int TPC_WARNING = 1;

    public static final int TPC_CRITICAL = 2;

    public static final int TPC_MISSING = 3;

    public static final String STORAGE_SUBSYSTEM = "StorageSubsystem";

    public static final String PROP_OBJECT_TYPE = "ObjectType";

    public static final String PROP_MODEL = "Model";

    public static final String NIMITZ_MODLE_VALUE = "4939";

    /**
     * Resource type strings map to the category arrays, and the arrays are returned directly to
     * callers, not copied.
     */
    private static final HashMap<String, String[]> COMPONENT_CATEGORIES = new HashMap<String, String[]>();
    
    static {
        COMPONENT_CATEGORIES.put("StorageSubsystem", SYSTEM_COMPONENT_CATEGORY);
        COMPONENT_CATEGORIES.put("Switch", SWITCH_COMPONENT_CATEGORY);
        COMPONENT_CATEGORIES.put("StorageVolume", VOLUME_COMPONENT_CATEGORY);
        COMPONENT_CATEGORIES.put("StoragePool", POOL_COMPONENT_CATEGORY);
    }

    private String[] componentCategory;

    private String componentType;

    public TPCEventGenerator(ResourceInstance instance)
    {
        this.componentType = instance.getResourceType();
        // Any resource type other than the four keys put in the static block gets a null category,
        // and that null goes into the event.
        this.componentCategory = COMPONENT_CATEGORIES.get(this.componentType);
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getComponentCategory()
     */
    public String[] getComponentCategory()
    {
        final String METHOD = "getComponentCategory()";
    	// The guard avoids building the log strings unless FINEST logging is on.
    	if (logger.isLoggable(Level.FINEST))
    	{
            logger.logp(Level.FINEST, CLASSNAME, METHOD, "getComponentCategory: " + componentCategory);
            logger.logp(Level.FINEST, CLASSNAME, METHOD, "getComponentCategory: " + componentType);
    	}
        return componentCategory;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getComponentCategory(java.util.Locale)
     */
    public String[] getComponentCategory(Locale locale)
    {
        // The locale is ignored, so every locale gets the same category array as the no-argument
        // form.
        return componentCategory;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getComponentInstance()
     */
    public String getComponentInstance()
    {
        // No component instance name is ever supplied; both variants return null.
        return null;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getComponentInstance(java.util.Locale)
     */
    public String getComponentInstance(Locale locale)
    {
        return null;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getComponentType()
     */
    public String getComponentType()
    {
        return this.componentType;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getComponentType(java.util.Locale)
     */
    public String getComponentType(Locale locale)
    {
        return this.componentType;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getFamily()
     */
    public String getFamily()
    {
        // The family is fixed for every resource type this class handles.
        return "Storage";
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getFamily(java.util.Locale)
     */
    public String getFamily(Locale locale)
    {
        return "Storage";
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getQualifiers()
     */
    public String[] getQualifiers()
    {
        // No qualifiers are provided in either variant.
        return null;
    }

    /**
     * @see com.ibm.usmi.services.events.IEventDescriptor#getQualifiers(java.util.Locale)
     */
    public String[] getQualifiers(Locale locale)
    {
        return null;
    }

    /**
     * Status is expected to be one of the TPC_ status constants. They are int constants but small
     * enough to be used as case labels in a switch on a short.
     */
    public static void generateEvent(ResourceInstance resource, short Status)
    {
        final String METHOD = "generateEvent(ResourceInstance resource, short Status)";
        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASSNAME, METHOD);
        if(logger.isLoggable(Level.FINEST))
        {
            logger.logp(Level.FINEST, CLASSNAME, METHOD, "Generating event for: " + resource.getResourceType());
            logger.logp(Level.FINEST, CLASSNAME, METHOD, "Generating event Status:" + Status);
        }
        // These starting values matter only for the default branch: an unlisted status ends with
        // severity 3 and the literal text "description".
        short eventSeverity = 5;
        String description = "description";
        // Mapping: warning gives 1→3, critical gives 2→1, normal gives 0→4, and unknown -1 and
        // missing 3 both give 5. For example, a StorageVolume with status 2 gets severity 1 and
        // "The StorageVolume is in critical state...".
        switch(Status)
        {
            case TPCEventGenerator.TPC_WARNING: //warning
                eventSeverity = 3;
                description = "The " + resource.getResourceType() + " is in warning state. Please check the detail event log on the StorageSubsytem for detail.";
                break;
            case TPCEventGenerator.TPC_CRITICAL: //critical
                eventSeverity = 1;
                description = "The " + resource.getResourceType() + " is in critical state. Please check the detail event log on the StorageSubsytem for detail.";
                break;
            case TPCEventGenerator.TPC_NORMAL: //normal
                eventSeverity = 4;
                description = "The " + resource.getResourceType() + " is in normal state.";
                break;
            case TPCEventGenerator.TPC_UNKNOWN: //unknown
                eventSeverity = 5;
                description = "The " + resource.getResourceType() + " is in unknown state.";
                break;
            case TPCEventGenerator.TPC_MISSING: //missing
                eventSeverity = 5;
                description = "The " + resource.getResourceType() + " is not detectable.";
                break;
            default:
            	eventSeverity = 3;
        }

        // The descriptor is built only to supply the category and type arguments for the event.
        TPCEventGenerator tpceventdesc = new TPCEventGenerator(resource);
        // The OID property must exist and hold a Long. Otherwise a NullPointerException or
        // ClassCastException propagates and no event is queued.
        long meid = ((Long)resource.getProperty("OID").getValueObject()).longValue();

        // eventSeverity is 4 only when Status is TPC_NORMAL, so only that status takes the first
        // constructor branch.
        DefaultEvent tpcEvent = null;
        // Normal-state events are created with different flag values than all other severities
        if(eventSeverity==4)
        	tpcEvent = new DefaultEvent(tpceventdesc.getComponentCategory(), tpceventdesc.getComponentType(), "1", eventSeverity, 1, 1, 0L, meid, description, new ArrayList(), null, "", "");
        else
        	 tpcEvent = new DefaultEvent(tpceventdesc.getComponentCategory(), tpceventdesc.getComponentType(), "1", eventSeverity, 0, 0, 0L, meid, description, new ArrayList(), null, "", ""); 
        // The timestamp is set after construction, at queueing time.
        tpcEvent.setDate(System.currentTimeMillis());
        // Activator.getDefault() and its router service are dereferenced without checks, so both
        // must be available when this runs.
        Activator.getDefault().getEventRouterService().queueEvent(tpcEvent);
        // The exiting trace is logged only on a normal return; an exception thrown above skips it.
        if(logger.isLoggable(Level.FINER))
            logger.exiting(CLASSNAME, METHOD);
    }
}

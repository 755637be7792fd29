/*
 * Maps filter ids to the FilterInfo chains built for them, and pairs each id with a short name and
 * text for the filter list. FILTER_LIST_DATA is filled once, when the class is first initialized,
 * by calling each chain class's getFilterInfo. Each FilterListData object then builds its own
 * name-keyed filterData, whose entries carry those same ids as their first argument. Callers get
 * either every entry of filterData or an ordered selection resolved from alias records, which can
 * also set an entry's text. The id is what ties a list entry back to its chain in
 * FILTER_LIST_DATA.
 */
package net.daum.mf.imagefilter.filterChain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.daum.mf.imagefilter.SelectedFilterList;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_01;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_02;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_03;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_04;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_05;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_06;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_07;
import net.daum.mf.imagefilter.filterChain.Gorgeous.Gorgeous_08;
import net.daum.mf.imagefilter.filterChain.Portrait.Portrait_01;
import net.daum.mf.imagefilter.filterChain.Portrait.Portrait_02;
import net.daum.mf.imagefilter.filterChain.Portrait.Portrait_03;
import net.daum.mf.imagefilter.filterChain.Portrait.Portrait_04;
import net.daum.mf.imagefilter.filterChain.Portrait.Portrait_05;
import net.daum.mf.imagefilter.filterChain.Scenery.Scenery_01;
import net.daum.mf.imagefilter.filterChain.Scenery.Scenery_02;
import net.daum.mf.imagefilter.filterChain.Scenery.Scenery_03;
import net.daum.mf.imagefilter.filterChain.Scenery.Scenery_04;
import net.daum.mf.imagefilter.filterChain.special.AKuwahara;
import net.daum.mf.imagefilter.filterChain.special.GKuwahara;
import net.daum.mf.imagefilter.filterChain.special.Kuwahara;
import net.daum.mf.imagefilter.filterChain.surfaceBlur.Surfaceblur_01;
import net.daum.mf.imagefilter.filterChain.surfaceBlur.Surfaceblur_02;
import net.daum.mf.imagefilter.filterChain.vintage.Vintage_01;
import net.daum.mf.imagefilter.filterChain.vintage.Vintage_02;
import net.daum.mf.imagefilter.filterChain.vintage.Vintage_03;
import net.daum.mf.imagefilter.filterChain.vintage.Vintage_04;
import net.daum.mf.imagefilter.filterChain.vintage.Vintage_05;
import net.daum.mf.imagefilter.filterChain.vintage.Vintage_06;
import net.daum.mf.imagefilter.loader.FilterInfo;
import net.daum.mf.imagefilter.loader.FilterListFilter;

public class FilterListData {
	
	/**
	 * Shared by all instances and filled only in the static block below; it holds 29 ids, and
	 * 11002 and 11003 have no entry in filterData, so they can be found here by id but never
	 * appear in the lists this class returns.
	 */
	public static final HashMap<String, FilterInfo> FILTER_LIST_DATA;

	static {
		// Each getFilterInfo call builds a new FilterInfo during class initialization, so an
		// exception thrown by any chain builder makes the whole class fail to initialize; putting
		// the same key twice would keep only the later value.
		FILTER_LIST_DATA = new HashMap<String, FilterInfo>();
		FILTER_LIST_DATA.put("0", BasicFilterChain.getFilterInfo());
	
		FILTER_LIST_DATA.put("50011", Portrait_01.getFilterInfo());
		FILTER_LIST_DATA.put("50031", Portrait_02.getFilterInfo());
		FILTER_LIST_DATA.put("50041", Portrait_03.getFilterInfo());
		FILTER_LIST_DATA.put("5005", Portrait_04.getFilterInfo());
		FILTER_LIST_DATA.put("5006", Portrait_05.getFilterInfo());
		
		FILTER_LIST_DATA.put("51011", Scenery_01.getFilterInfo());
		FILTER_LIST_DATA.put("51031", Scenery_02.getFilterInfo());
		FILTER_LIST_DATA.put("51051", Scenery_03.getFilterInfo());
		FILTER_LIST_DATA.put("5106", Scenery_04.getFilterInfo());
		
		FILTER_LIST_DATA.put("5201", Vintage_01.getFilterInfo());
		FILTER_LIST_DATA.put("52021", Vintage_02.getFilterInfo());
		FILTER_LIST_DATA.put("52031", Vintage_03.getFilterInfo());
		FILTER_LIST_DATA.put("5204", Vintage_04.getFilterInfo());
		FILTER_LIST_DATA.put("5205", Vintage_05.getFilterInfo());
		FILTER_LIST_DATA.put("5206", Vintage_06.getFilterInfo());
		
		FILTER_LIST_DATA.put("5301", Gorgeous_01.getFilterInfo());
		FILTER_LIST_DATA.put("5302", Gorgeous_02.getFilterInfo());
		FILTER_LIST_DATA.put("5303", Gorgeous_03.getFilterInfo());
		FILTER_LIST_DATA.put("5304", Gorgeous_04.getFilterInfo());
		FILTER_LIST_DATA.put("5305", Gorgeous_05.getFilterInfo());
		FILTER_LIST_DATA.put("5306", Gorgeous_06.getFilterInfo());
		FILTER_LIST_DATA.put("5307", Gorgeous_07.getFilterInfo());
		FILTER_LIST_DATA.put("5308", Gorgeous_08.getFilterInfo());
		
		FILTER_LIST_DATA.put("5501", Surfaceblur_01.getFilterInfo());
		FILTER_LIST_DATA.put("5502", Surfaceblur_02.getFilterInfo());
		
		FILTER_LIST_DATA.put("11001", Kuwahara.getFilterInfo());
		FILTER_LIST_DATA.put("11002", GKuwahara.getFilterInfo());
		FILTER_LIST_DATA.put("11003", AKuwahara.getFilterInfo());
	}
	
	/**
	 * Keyed by short name (for example "P01"), not by id; "P01" carries the id "50011" that
	 * FILTER_LIST_DATA uses. The entries belong to this instance and both getters hand out these
	 * same objects.
	 */
	private HashMap<String, FilterListFilter> filterData;
	
	/**
	 * 필터 이름을 key로 하며 필터ID / 버튼text / 다국어ID가 담겨있는 객체
	 */
	public FilterListData() {
		filterData = new HashMap<String, FilterListFilter>();
		// Must run after filterData is assigned on the line above, since it puts straight into
		// that map.
		initFilterData();
	}

	private void initFilterData() {
		filterData.put("Original", new FilterListFilter("0", "Original", "Original"));
		
		filterData.put("P01", new FilterListFilter("50011", "P01", "P01"));
		filterData.put("P02", new FilterListFilter("50031", "P02", "P02"));
		filterData.put("P03", new FilterListFilter("50041", "P03", "P03"));
		filterData.put("P04", new FilterListFilter("5005", "P04", "P04"));
		filterData.put("P05", new FilterListFilter("5006", "P05", "P05"));
		
		filterData.put("S01", new FilterListFilter("51011", "S01", "S01"));
		filterData.put("S02", new FilterListFilter("51031", "S02", "S02"));
		filterData.put("S03", new FilterListFilter("51051", "S03", "S03"));
		filterData.put("S04", new FilterListFilter("5106", "S04", "S04"));

		filterData.put("V01", new FilterListFilter("5201", "V01", "V01"));
		filterData.put("V02", new FilterListFilter("52021", "V02", "V02"));
		filterData.put("V03", new FilterListFilter("52031", "V03", "V03"));
		filterData.put("V04", new FilterListFilter("5204", "V04", "V04"));
		filterData.put("V05", new FilterListFilter("5205", "V05", "V05"));
		filterData.put("V06", new FilterListFilter("5206", "V06", "V06"));
		
		filterData.put("G01", new FilterListFilter("5301", "G01", "G01"));
		filterData.put("G02", new FilterListFilter("5302", "G02", "G02"));
		filterData.put("G03", new FilterListFilter("5303", "G03", "G03"));
		filterData.put("G04", new FilterListFilter("5304", "G04", "G04"));
		filterData.put("G05", new FilterListFilter("5305", "G05", "G05"));
		filterData.put("G06", new FilterListFilter("5306", "G06", "G06"));
		filterData.put("G07", new FilterListFilter("5307", "G07", "G07"));
		filterData.put("G08", new FilterListFilter("5308", "G08", "G08"));
		
		filterData.put("B01", new FilterListFilter("5501", "B01", "B01"));
		filterData.put("B02", new FilterListFilter("5502", "B02", "B02"));
		
		filterData.put("Kuwahara", new FilterListFilter("11001", "Kuwahara", "Kuwahara"));
	}

	public ArrayList<FilterListFilter> getAllFilterList(){
		
		// The capacity is only a sizing hint; the result holds the 27 entries that initFilterData
		// puts.
		ArrayList<FilterListFilter> filterList = new ArrayList<FilterListFilter>(filterData.size());
		
		// HashMap key order is unspecified, so the list does not follow the order of
		// initFilterData and callers get no fixed order.
		Iterator<String> iterator = filterData.keySet().iterator();
		
		while(iterator.hasNext()){
			FilterListFilter filter = filterData.get(iterator.next());
			
			// initFilterData puts no null value, so this check only drops an entry if a null is
			// stored later.
			if(filter != null){
				filterList.add(filter);
			}
		}
		
		return filterList;
		
	}
	
	/**
	 * aliasNames must not be null, since its iterator is taken at once. The result follows
	 * aliasNames order, and an alias that appears twice adds the same object twice.
	 */
	public ArrayList<FilterListFilter> getSelectedFilterList(ArrayList<SelectedFilterList.AliasInfo> aliasNames){
		
		ArrayList<FilterListFilter> filterList = new ArrayList<FilterListFilter>(filterData.size());
		
		Iterator<SelectedFilterList.AliasInfo> iterator = aliasNames.iterator();
		
		while(iterator.hasNext()){
			
			SelectedFilterList.AliasInfo aliasInfo = iterator.next();
			// The id is looked up against the name keys of filterData, then against each entry's
			// filter id. An alias that matches neither is dropped without error.
			FilterListFilter filter = filterData.get(aliasInfo.getFilterId());
			// Example: filterId "P01" hits the name key directly, while filterId "50011" misses it
			// and the scan below finds the "P01" entry, whose id is "50011".
			if(filter == null){
				// The scan has no break, so if two entries shared an id the last one in HashMap
				// order would win; the ids put by initFilterData are all distinct, so at most one
				// matches.
				for(FilterListFilter byId : filterData.values()){
					// A null filter id matches neither lookup, because HashMap.get(null) finds no
					// key here and equals(null) is false, so that alias is dropped.
					if(byId.getId().equals(aliasInfo.getFilterId())){
						filter = byId;
					}
				}
			}
			
			if(filter != null){
				if(aliasInfo.getAliasName() != null){
					// setText is called on the object stored in filterData, not on a copy, so
					// whatever it changes stays with that entry in this instance's later results,
					// including getAllFilterList; a null alias name leaves the entry untouched.
					filter.setText(aliasInfo.getAliasName());
				}
				filterList.add(filter);
			}
		}
		
		return filterList;
	}
}

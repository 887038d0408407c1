/*
 * Builds a tree of categories from an XML document fetched relative to the catalog base URL held
 * by the shared ApplicationConfiguration, so that configuration must carry that field before load
 * is called. The loadFromDocument override replaces the top-level list, and each top-level
 * category element parses its own element children recursively through Category.loadFromNode.
 * getCategory then searches the whole tree depth-first by id. One lazily created instance is
 * shared through getSharedTree.
 */
package com.syrelio.ott;

import com.syrelio.util.Log;
import com.syrelio.util.XpathBuilder;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CategoryTree extends OTTProxyObject 
{
	public static class Category
	{
		public String name = null;
		public int id = -1;
		public ArrayList<Category> children = new ArrayList<Category>();
		public Category parent = null;
		public String metadataChallenge = "none";
		public String streamChallenge = "none";
		public boolean isPrivate = false;
		
		/**
		 * Recursive: every child element is parsed as a Category with this one as its parent, and one
		 * failing descendant fails the whole call. Missing attributes keep the current values (-1,
		 * "none").
		 */
		public boolean loadFromNode(Node categoryNode, Category parent)
		{
			try 
			{
				this.name = XpathBuilder.getString(categoryNode, "@name", this.name);
				this.metadataChallenge = XpathBuilder.getString(categoryNode, "@metadata_challenge", this.metadataChallenge);
				this.streamChallenge = XpathBuilder.getString(categoryNode, "@stream_challenge", this.streamChallenge);
				this.id = XpathBuilder.getInt(categoryNode, "@id", this.id);

				String s = XpathBuilder.getString(categoryNode, "@is_private", null);
				// Only "Y" or "y" marks a category private; a missing attribute or any other value
				// gives false.
				this.isPrivate = (s != null) && s.equalsIgnoreCase("Y");
				
				// Children are reset before parsing, so reusing the same Category object does not
				// keep children from an earlier call.
				this.children = new ArrayList<Category>();
				this.parent = parent;
				
				NodeList nodes = categoryNode.getChildNodes();
				
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Node node = nodes.item(i);
					
					// Text, whitespace and comment nodes are skipped; every remaining element,
					// whatever its tag, becomes a child category.
					if (node.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}
					
					Category cat = new Category();
					
					if (!cat.loadFromNode(node, this))
					{
						return false;
					}
					
					this.children.add(cat);
				}
				
				return true;
			}
			catch (Exception e)
			{
				Log.write("ERROR: Error parsing category ("+e+")");
				
				return false;
			}
		}
	}
	
	private static CategoryTree sharedTree = null;
	
	public ArrayList<Category> categories = new ArrayList<Category>();
	
	public static CategoryTree getSharedTree()
	{
		if (sharedTree == null)
		{
			sharedTree = new CategoryTree();
		}
		
		return sharedTree;
	}
	
	public void load(OTTProxyObjectListener listener)
	{
		String url = "include/categories.xml";
		ApplicationConfiguration ac = ApplicationConfiguration.getSharedConfiguration();

		url = ac.getValueForField(ApplicationConfiguration.CFGFIELD_CATALOG_BASE_URL) + url;
		
		this.loadFromURL(url, listener);
	}
	
	public Category getCategory(int id)
	{
		if (this.categories == null)
		{
			Log.write("WARNING: Category cannot be searched for before the tree is loaded, ignored");
			
			return null;
		}
		else if (id < 0)
		{
			// Negative ids are refused because -1 is the id of a category whose id attribute was
			// missing, and searching for it would match such a category.
			Log.write("WARNING: Category id is not valid, ignored");
			
			return null;
		}
		
		// Roots are tried in order and each is walked pre-order, so with repeated ids the first
		// one met wins; e.g. a child with id 7 under the first root beats a second root with id 7.
		for (int i = 0; i < this.categories.size(); i++)
		{
			Category cat = this.categories.get(i);
			
			cat = this.getCategory(id, cat);
			
			if (cat != null)
			{
				return cat;
			}
		}
		
		return null;		
	}
	
	private Category getCategory(int id, Category cat)
	{
		if (cat.id == id)
		{
			return cat;
		}
		
		for (int i = 0; i < cat.children.size(); i++)
		{
			Category child = cat.children.get(i);
			
			child = this.getCategory(id, child);
			
			if (child != null)
			{
				return child;
			}
		}
		
		return null;
	}
	
	@Override
	protected int loadFromDocument(Document doc) 
	{
		try 
		{
			// The list is replaced before parsing, so after a failure it holds only the categories
			// parsed before the error.
			this.categories = new ArrayList<CategoryTree.Category>();
			
			NodeList nodeList = XpathBuilder.getNodeList(doc, "/categories/category");

			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node catNode = nodeList.item(i);
				Category cat = new Category();
				
				// A failing top-level category returns -2, which callers can tell apart from -1
				// for an exception thrown while querying the document.
				if (cat.loadFromNode(catNode, null) == false)
				{
					return -2;
				}
				
				this.categories.add(cat);
			}
			
			Log.write("INFO: Category tree loaded with " + this.categories.size() + " top level categories");
			
			return 0;
		}
		catch (Exception e)
		{
			Log.write("ERROR: An XML error has occurred ("+e+")");
			
			return -1;
		}
	}

}

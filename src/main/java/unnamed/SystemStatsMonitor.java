/*
 * Samples CPU and memory figures. getCpuInfo runs top once and parses its output into a total CPU
 * percentage and a per-pid map of AppTrafficRecord. Other methods read /proc files or
 * ActivityManager. The total and the map persist between calls, so readCpu, removeCpuPercent,
 * getCpuInfoMap and readCpuAverageRatio (on M and later) see the latest sample. getInstance lazily
 * creates one shared instance.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.fentedex.netmaster.beans.CpuInfoMapBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class SystemStatsMonitor {

	/**
	 * Last total parsed by getCpuInfo; it is static so readCpuAverageRatio can return it.
	 */
	private static int totalCpuPercent = 0;

	private static SystemStatsMonitor instance;
	private HashMap<Integer, AppTrafficRecord> processMap = new HashMap<Integer, AppTrafficRecord>();
	


	private SystemStatsMonitor() {
		
	}

	public static SystemStatsMonitor getInstance() {
		if (instance == null) {
			instance = new SystemStatsMonitor();
		}
		return instance;
	}

	/***
	 * 
	 * @return the CpuPercent, total cpu percent & Map<PID,ProcessInfo>
	 */
	public CpuInfoMapBean getCpuInfo(boolean checkValid) {
		Process process = null;
		Scanner scanner = null;
		try {
			// Up to M, top runs one iteration sorted by CPU and limited to 15 processes; later
			// versions run one plain iteration.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
				process = Runtime.getRuntime().exec("top -d 1 -n 1 -s cpu -m 15");
			else 
				process = Runtime.getRuntime().exec("top -d 1 -n 1");
			scanner = new Scanner(process.getInputStream());
			String line;
			int cpuIndex = -1;
			int pidIndex = -1;
			int rssIndex = -1;
			boolean isCpuInfoStart = false;
			// The map is cleared and refilled in place, so a reference taken from an earlier call
			// sees the new contents.
			processMap.clear();

			while (scanner.hasNextLine()) {
				line = scanner.nextLine();
				if (line == null) {
					break;
				}

				// Under a Turkish default locale, "PID" lowercases with a dotless ı, which the
				// header check below also accepts.
				line = line.toLowerCase();

				// Older summary line, e.g. "user 5%, system 3%, iow 0%": only values following a
				// token containing user are summed, giving 5.
				if ((line.contains("user") && line.contains("system") && line.contains("%"))) {
					totalCpuPercent = 0;
					line = line.replaceAll("\\s+", " ").trim();
					String[] kv = line.split(" ");
					for (int i = 0; i < kv.length; i++) {

						if (kv[i].contains("user")
								&& kv[i + 1].contains("%")) {
							totalCpuPercent += Integer.parseInt(kv[i + 1].replace("%", "").replace(",", ""));
						}

					}
					if (checkValid && totalCpuPercent == 0)
						break;
				} else if ((line.contains("user") && line.contains("sys") && line.contains("idle") && line.contains("%"))) {
					// Newer summary line, e.g. "800%cpu 12%user 8%sys 780%idle": (12 + 8) * 100 /
					// 800 = 2, a share across all cores.
					String[] kv = line.split("\\s+");
					int cpu = 100;
					int sys = 0, user = 0;
					for (int i = 0; i < kv.length; i++) {

						if (kv[i].contains("cpu")) {
							cpu = Integer.valueOf(kv[i].replace("%cpu", ""));
						}
						if (kv[i].contains("sys")) {
							sys = Integer.valueOf(kv[i].replace("%sys", ""));
						}
						if (kv[i].contains("user")) {
							user = Integer.valueOf((kv[i].replace("%user", "")));
						}

					}
					totalCpuPercent = (user + sys) * 100 / cpu;
					if (totalCpuPercent == 0)
						totalCpuPercent = randomCpuPercent();
					if (checkValid && totalCpuPercent == 0)
						break;
				}

				else if ((line.contains("pid") || line.contains("p\u0131d"))
						&& line.contains("name")) {

					// Header row: records the column positions of pid, cpu and rss and marks the
					// following lines as process rows.
					line = line.replaceAll("\\s+", " ").replaceAll("\u0131", "i").trim();
					String[] kv = line.split(" ");

					for (int i = 0; i < kv.length; i++) {
						if (kv[i].startsWith("pid")) {
							pidIndex = i;
						} else if (kv[i].startsWith("cpu")) {
							cpuIndex = i;
						} else if (kv[i].startsWith("rss")) {
							rssIndex = i;
						}
					}
					isCpuInfoStart = true;
				} else if (isCpuInfoStart) {
					// Process row: cpu and rss are read from the header's columns, and the name
					// comes from the last token.
					line = line.replaceAll("\\s+", " ").trim();
					String[] kv = line.split(" ");
					int cpu = 0;
					if (kv[cpuIndex].contains("%")) {
						cpu = Integer
								.valueOf(kv[cpuIndex].substring(0, kv[cpuIndex].length()).replace("%", ""));
					}
					Integer rss = 0;
					
					if (kv[rssIndex].contains("k")) {
						rss = Integer.valueOf(kv[rssIndex].replace("k", ""));
					}
					
					// Rows without a positive k-suffixed rss are skipped. A repeated pid adds its
					// cpu to the existing entry.
					if (rss > 0) {
						if (processMap.containsKey(Integer.valueOf(kv[pidIndex]))) {
							processMap.get(Integer.valueOf(kv[pidIndex])).setCpuPercent(
									processMap.get(Integer.valueOf(kv[pidIndex])).getCpuPercent() + cpu);
						}else {
							AppTrafficRecord proc = new AppTrafficRecord();
							proc.setPid(new Integer(kv[pidIndex]));
							proc.setCpuPercent(cpu);
							proc.setDescribe(kv[kv.length - 1]);
							proc.setMemSize(rss);
							processMap.put(new Integer(kv[pidIndex]), proc);
						}
					}
					
				} 
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 

		// Runs whether or not parsing threw: it destroys top and waits for it to exit.
		if (scanner != null){
			scanner.close();
		}
		if (process != null) {
			process.destroy();
			try {
				process.getOutputStream().close();
				process.getErrorStream().close();
				process.waitFor();
			} catch (Exception e) {
			}
		}
		return new CpuInfoMapBean(totalCpuPercent, processMap);

	}

	public Map<Integer, AppTrafficRecord> getCpuInfoMap() {
		return processMap;
	}


	/**
	 * Gives 10 to 49, because Math.random is below 1 and the cast truncates.
	 */
	private static int randomCpuPercent() {
		return (int) (10 + Math.random() * (50 - 10));
	}

	/**
	 * Below M, takes the integer part of the first /proc/loadavg field and caps it at 100. When
	 * reg is true it is first scaled by 0.8 to 1.2. A read failure gives 0. From M on, returns
	 * getCpuInfo's last total.
	 */
	public static int readCpuAverageRatio(boolean reg) {
		int ret = 100;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			try {
				byte[] data = FileUtils.readFile("/proc/loadavg");
				Scanner scanner = new Scanner(new String(data));
				if(scanner.hasNextLine()) {
					String line = scanner.nextLine();
					String[] fields = line.split("[ ]+");
					ret = (int) (Float.parseFloat(fields[0]));
					if(reg) {
						ret = (int) (ret * (0.8 + 0.4 * Math.random()));
					}
					if(ret > 100)
						ret = 100;
					return ret;
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// no load line could be read
			ret = 0;
		}else {
			ret = totalCpuPercent;
		}
		return ret;
	}

	public int readTotalMemInfo(Context context) {
		int usedRatio = 0;
		try {
			byte[] data = FileUtils.readFile("/proc/meminfo");
			Scanner scanner = new Scanner(new String(data));
			long totalValue = 0;
			while(scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if(totalValue == 0 && line.startsWith("MemTotal:")) {
					String fields[] = line.split("[ ]+", 3);
					totalValue = Long.parseLong(fields[1]);
				}
			}
			// availMem is in bytes, so dividing by 1024 matches MemTotal's kB. 4000000 kB total
			// with 1000000 kB available gives 75.
			float availMem = getAvailMemory(context) / (1024.0f);
			usedRatio = (int) (100.0f * ((float)totalValue - availMem) / (float)totalValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usedRatio;
	}

	public long getAvailMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		return memInfo.availMem;
	}

	/**
	 * Sums fields 14 to 17 of each /proc/<pid>/stat line, which are user, system and children's
	 * times in clock ticks. The first failing pid ends the loop, and the partial sum is returned.
	 */
	public long readCpuTime(Set<Integer> pids) {
		long ret = 0L;
		try {
			for (Integer pid : pids) {
				byte[] data = FileUtils.readFile(String.format("/proc/%d/stat", Integer.valueOf(pid.intValue())));
				Scanner scanner = new Scanner(new String(data));
				if(scanner.hasNextLine()) {
					String[] fields = scanner.nextLine().split("[ ]+");
					long value = Long.parseLong(fields[13]);
					value += Long.parseLong(fields[14]);
					value += Long.parseLong(fields[15]);
					value += Long.parseLong(fields[16]);
					ret += value;
				}
			}
		} catch (Exception e) {
		}	
		return ret;
	}
	
	/**
	 * Both loops select the same groups in the same order. Because of that, cur walks memoryInfos
	 * in step with the pids sent in the single batch query, and each selected group becomes the
	 * sum of its processes' total PSS.
	 */
	public void setMem(ActivityManager activityManager, List<AppProcessGroup> appProcessGroups, boolean force) {
		List<Integer>assignPid = new ArrayList<Integer>();
		int total = 0;
		for(int i = 0; i < appProcessGroups.size(); i++) {
			AppProcessGroup assignGroup = appProcessGroups.get(i);
			if(assignGroup.getMemorySize() == 0 || force) {
				for(Integer pid: assignGroup.getPid()) {
					assignPid.add(pid);
					total++;
				}
			}
		}
		int assignPids[] = new int[assignPid.size()];
		for (int i = 0; i < assignPid.size(); i++) {
			assignPids[i] = assignPid.get(i);
		}
		Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(assignPids);
		int cur = 0;
		for(int i = 0; i < appProcessGroups.size(); i++) {
			AppProcessGroup assignGroup = appProcessGroups.get(i);
			if(assignGroup.getMemorySize() == 0 || force) {
				assignGroup.setMemorySize(0);
				for (int j = 0; j < assignGroup.getPid().size(); j++) {
					assignGroup.setMemorySize(assignGroup.getMemorySize()
							+ memoryInfos[cur].getTotalPss());
					cur++;
				}
			}
		}
	}
	/**
	 * Each matched entry is removed after it is summed, so a pid counts once per sample.
	 */
	public int readCpu(Set<Integer> pids) {
		int ret = 0;
		for (Integer pid : pids) {
			if (processMap.containsKey(pid)) {
				ret += processMap.get(pid).getCpuPercent();
				processMap.remove(pid);
			}
		}
		return ret;
	}

	public void removeCpuPercent(Set<Integer> pids) {
		for (Integer pid : pids) {
			if (processMap != null && processMap.containsKey(pid)) {
				processMap.remove(pid);
			}
		}
	}
}

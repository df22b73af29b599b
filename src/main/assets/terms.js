// Puts each value of the page's query string into the elements of the class that its name gives.
new URLSearchParams(location.search).forEach(function (v, k) {
    document.querySelectorAll('.' + k).forEach(function (e) { e.textContent = v; });
});
